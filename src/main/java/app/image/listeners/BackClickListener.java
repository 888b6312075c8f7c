/*
 * Handles a tap on a back control by calling the activity's back handling. If the shared message
 * manager still has a message queued, the tap does nothing.
 */
package app.image.listeners;

import android.view.View;

import app.dialog.MessageManager;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class BackClickListener implements View.OnClickListener {
    public final CCImageActivity callerRef;

    public BackClickListener(CCImageActivity callerRef) {
        this.callerRef = callerRef;
    }

    @Override
    public final void onClick(View view) {
        if (MessageManager.getInstance().isQueueNotEmpty()) {
            return;
        }

        this.callerRef.handleBack();
    }
}
