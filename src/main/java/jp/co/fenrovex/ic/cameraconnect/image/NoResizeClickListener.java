/*
 * A click handler that switches a ResizeView to NO_RESIZE, refreshes its mode views and clears its
 * inputs.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

public final class NoResizeClickListener implements View.OnClickListener {
    public final ResizeView target;

    public NoResizeClickListener(ResizeView target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        ResizeView target = this.target;
        target.resizeMode = ResizeView.ResizeMode.NO_RESIZE;
        target.updateModeViews();
        this.target.clearInputs();
    }
}
