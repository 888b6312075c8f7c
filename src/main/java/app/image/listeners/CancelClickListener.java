/*
 * Clears the activity's settings-shown flag and then calls its settings-layout toggle. Unlike
 * ToggleFlagClickListener, which inverts the flag, this listener always leaves it false.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class CancelClickListener implements View.OnClickListener {
    public final CCImageActivity callerRef;

    public CancelClickListener(CCImageActivity callerRef) {
        this.callerRef = callerRef;
    }

    @Override
    public final void onClick(View view) {
        this.callerRef.isSettingShown = false;
        this.callerRef.toggleSettingLayout();
    }
}
