/*
 * Dismisses the activity's progress dialog if one exists and nulls the field, so
 * ProgressDialogRunnable builds a fresh dialog next time. It does nothing when no dialog is
 * stored.
 */
package app.image.listeners;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class DismissProgressRunnable implements Runnable {
    public final CCImageActivity callerRef;

    public DismissProgressRunnable(CCImageActivity callerRef) {
        this.callerRef = callerRef;
    }

    public final void run() {
        if (this.callerRef.progressDialog != null) {
            this.callerRef.progressDialog.dismiss();
            this.callerRef.progressDialog = null;
        }
    }
}
