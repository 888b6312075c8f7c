/*
 * Inverts the activity's settings-shown flag and then calls its settings-layout toggle. Successive
 * taps therefore alternate the flag between true and false.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class ToggleFlagClickListener implements View.OnClickListener {
    public final CCImageActivity callerRef;

    public ToggleFlagClickListener(CCImageActivity callerRef) {
        this.callerRef = callerRef;
    }

    @Override
    public final void onClick(View view) {
        this.callerRef.isSettingShown = !this.callerRef.isSettingShown;
        this.callerRef.toggleSettingLayout();
    }
}
