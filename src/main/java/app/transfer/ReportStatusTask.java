/*
 * Logs a status message for a token and shows it on the matching row as state 3 with progress 0.
 * The request carries action 1, no error info, and the message in its path. The log entry is
 * written before the listener check, so it is recorded even when no listener is attached.
 */
package app.transfer;

import app.dialog2.AppSettings;
import transfer.TransferManager.TransferRequest;

public final class ReportStatusTask implements Runnable {
    public final ImageTransferManager session;
    public final String token;
    public final String message;

    public ReportStatusTask(ImageTransferManager session, String token, String message) {
        this.session = session;
        this.token = token;
        this.message = message;
    }

    @Override
    public final void run() {
        TransferRequest stateItem = new TransferRequest(this.token);
        stateItem.action = 1;
        stateItem.errorInfo = null;
        stateItem.path = this.message;
        TransferLog.write(stateItem, AppSettings.INSTANCE.getTransferProtocol().code);
        ImageTransferManager.TransferListener listener = this.session.listener;
        if (listener != null) {
            ((DownloadSendStateView) listener).updateItem(3, stateItem, 0);
        }
    }
}
