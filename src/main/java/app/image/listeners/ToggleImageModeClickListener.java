/*
 * Forwards a tap straight to the activity's toggleImageMode, whatever view was tapped.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class ToggleImageModeClickListener implements View.OnClickListener {
    public final CCImageActivity callerRef;

    public ToggleImageModeClickListener(CCImageActivity callerRef) {
        this.callerRef = callerRef;
    }

    @Override
    public final void onClick(View view) {
        this.callerRef.toggleImageMode();
    }
}
