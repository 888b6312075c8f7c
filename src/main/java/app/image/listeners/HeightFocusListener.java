/*
 * Resets the resize state when the height field gains focus, by writing directly into the
 * ResizeView's public fields without calling any of its methods.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ResizeView;

public final class HeightFocusListener implements View.OnFocusChangeListener {
    public final ResizeView resizeView;

    public HeightFocusListener(ResizeView resizeView) {
        this.resizeView = resizeView;
    }

    /**
     * Losing focus does nothing; the view argument is never read, only the ResizeView captured at
     * construction.
     */
    @Override
    public final void onFocusChange(View view, boolean focused) {
        // Same reset as WidthFocusListener: gaining focus clears both hints and zeroes both
        // targets.
        if (focused) {
            this.resizeView.widthInput.setHint("");
            this.resizeView.heightInput.setHint("");
            this.resizeView.targetWidth = 0;
            this.resizeView.targetHeight = 0;
        }
    }
}
