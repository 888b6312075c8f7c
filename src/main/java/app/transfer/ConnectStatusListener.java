/*
 * Receives the server connection result for an AutoTransferView. When an activity exists, it posts
 * a status-received runnable to the UI thread. A non-default error with an activity present then
 * posts an error dialog and leaves busy set; every other path clears busy directly.
 */
package app.transfer;

import app.dialog2.CameraError;
import app.ftp.SessionLauncher;
import jp.co.fenrovex.ic.mft.R;

public final class ConnectStatusListener implements SessionLauncher.ResultListener {
    public final AutoTransferView view;

    public ConnectStatusListener(AutoTransferView view) {
        this.view = view;
    }

    @Override // app.ftp.SessionLauncher.ResultListener
    public final void onResult(CameraError error) {
        if (this.view.activity != null) {
            this.view.activity.runOnUiThread(new StatusReceivedRunnable(this.view));
        }
        int statusCode = error.code;
        if (statusCode != CameraError.DEFAULT.code) {
            // Codes 110 and 111 map to the server and network-setting messages; any other code
            // keeps the empty message.
            int errorCode = app.lookup.ErrorCodes.ordinal(statusCode);
            String message = "";
            switch (errorCode) {
                case 110:
                    message = this.view.getString(R.string.str_top_fail_connect_server);
                    break;
                case 111:
                    message = this.view.getString(R.string.str_top_fail_connect_network_setting);
                    break;
            }
            if (this.view.activity != null) {
                this.view.activity.runOnUiThread(new ShowErrorRunnable(this.view, message));
                // Returning here leaves busy set until ShowErrorRunnable clears it when the dialog
                // button is pressed.
                return;
            }
        }
        this.view.busy = false;
    }
}
