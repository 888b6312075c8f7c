/*
 * Receives the outcome of a session launch. It always queues dismissal of the progress dialog on
 * the UI thread. On any code other than the default one, it maps the code to a message and queues
 * an error dialog.
 */
package app.image.listeners;

import app.dialog2.CameraError;
import app.ftp.SessionLauncher;
import app.lookup.ErrorCodes;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.mft.R;

public final class ConnectionStatusListener implements SessionLauncher.ResultListener {
    public final CCImageActivity callerRef;

    public ConnectionStatusListener(CCImageActivity callerRef) {
        this.callerRef = callerRef;
    }

    @Override
    public final void onResult(CameraError conResult) {
        this.callerRef.runOnUiThread(new DismissProgressRunnable(this.callerRef));

        if (conResult.code != CameraError.DEFAULT.code) {
            int errorCode = ErrorCodes.ordinal(conResult.code);
            String errString = "";

            // Only codes 110 and 111 get a text. Any other failure keeps the empty string, so the
            // dialog still appears, with no message.
            switch (errorCode) {
                case 110:
                    errString = this.callerRef.getString(R.string.str_top_fail_connect_server);
                    break;

                case 111:
                    errString = this.callerRef.getString(R.string.str_top_fail_connect_network_setting);
                    break;
            }

            this.callerRef.runOnUiThread(new ErrorDialogRunnable(this.callerRef, errString));
        }
    }
}
