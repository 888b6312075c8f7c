/*
 * Forwards width-field edits to ResizeView.syncDimensions with selector 1, while the height
 * watcher uses 2. Changes pass on only while the width field has focus, and the other two
 * callbacks do nothing.
 */
package app.image.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import jp.co.fenrovex.ic.cameraconnect.image.ResizeView;

public final class WidthTextWatcher implements TextWatcher {
    public final ResizeView resizeView;

    public WidthTextWatcher(ResizeView resizeView) {
        this.resizeView = resizeView;
    }

    @Override
    public final void onTextChanged(CharSequence val, int start, int before, int count) {
        if (this.resizeView.widthInput.isFocused()) {
            this.resizeView.syncDimensions(1, val);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence val, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
