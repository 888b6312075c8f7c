/*
 * Reports first-half progress for a token. A new action-3 request carries the message in its path
 * field and is sent as state 3, and the row is matched by the token alone. UpdateItemTask halves
 * the percent, so 80 percent shows as 40.
 */
package app.transfer;

import transfer.TransferManager.TransferRequest;

public final class ReportProgressTask implements Runnable {
    public final ImageTransferManager session;
    public final String token;
    public final String message;
    public final int percent;

    public ReportProgressTask(ImageTransferManager session, String token, String message, int percent) {
        this.session = session;
        this.token = token;
        this.message = message;
        this.percent = percent;
    }

    @Override
    public final void run() {
        TransferRequest stateItem = new TransferRequest(this.token);
        stateItem.action = 3;
        stateItem.path = this.message;
        ImageTransferManager.TransferListener listener = this.session.listener;
        if (listener != null) {
            ((DownloadSendStateView) listener).updateItem(3, stateItem, this.percent);
        }
    }
}
