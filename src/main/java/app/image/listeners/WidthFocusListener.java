/*
 * When the width field gains focus, this blanks the hints on both size fields and resets both
 * target dimensions to 0. Losing focus changes nothing.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ResizeView;

public final class WidthFocusListener implements View.OnFocusChangeListener {
    public final ResizeView resizeView;

    public WidthFocusListener(ResizeView resizeView) {
        this.resizeView = resizeView;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        if (focused) {
            this.resizeView.widthInput.setHint("");
            this.resizeView.heightInput.setHint("");
            this.resizeView.targetWidth = 0;
            this.resizeView.targetHeight = 0;
        }
    }
}
