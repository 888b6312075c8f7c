package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

/**
 * Sets the ResizeMode to ResizeMode.RESIZE when the resize radio button is clicked.
 */
public final class ResizeClickListener implements View.OnClickListener {

    public final ResizeView resizeView;

    /**
     * Constructor for a new ResizeClickListener
     * @param resizeView the ResizeView to update
     */
    public ResizeClickListener(ResizeView resizeView) {
        this.resizeView = resizeView;
    }

    // Sets the ResizeMode to RESIZE and refreshes the views
    @Override
    public final void onClick(View view) {
        // The mode must be set first, because updateModeViews reads it to enable the width and
        // height fields.
        resizeView.resizeMode = ResizeView.ResizeMode.RESIZE;
        resizeView.updateModeViews();
    }
}
