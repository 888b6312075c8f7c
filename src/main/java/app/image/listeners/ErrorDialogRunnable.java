/*
 * Shows a one-button message dialog with the given text, built through CommonDialog. It touches
 * views, so it is posted to the UI thread, as ConnectionStatusListener does.
 */
package app.image.listeners;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.mft.R;

public final class ErrorDialogRunnable implements Runnable {
    public final CCImageActivity callerRef;
    public final String message;

    public ErrorDialogRunnable(CCImageActivity callerRef, String message) {
        this.callerRef = callerRef;
        this.message = message;
    }

    public final void run() {
        CommonDialog dialog = new CommonDialog(null);
        dialog.showMessage(this.callerRef, null, null, this.message, R.string.str_common_ok, 0, true, false);
        dialog.show();
    }
}
