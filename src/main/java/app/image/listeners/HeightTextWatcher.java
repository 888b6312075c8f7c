/*
 * Forwards height-field edits to ResizeView.syncDimensions with selector 2, while the width
 * watcher uses 1. Only changes made while the height field has focus are passed on, and the before
 * and after callbacks do nothing.
 */
package app.image.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import jp.co.fenrovex.ic.cameraconnect.image.ResizeView;

public final class HeightTextWatcher implements TextWatcher {
    public final ResizeView resizeView;

    public HeightTextWatcher(ResizeView resizeView) {
        this.resizeView = resizeView;
    }

    @Override
    public final void beforeTextChanged(CharSequence val, int start, int before, int count) {
    }

    @Override
    public final void onTextChanged(CharSequence val, int start, int before, int count) {
        if (this.resizeView.heightInput.isFocused()) {
            this.resizeView.syncDimensions(2, val);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
