/*
 * Forwards an error for one request to the view as state 5, with the code as the progress value.
 * The listener must be a DownloadSendStateView for the cast to succeed. UpdateItemTask maps a
 * value v in state 5 to v/2 + 50.
 */
package app.transfer;

import transfer.TransferManager.TransferRequest;

public final class ReportErrorTask implements Runnable {
    public final ImageTransferManager session;
    public final TransferRequest item;
    public final int code;

    public ReportErrorTask(ImageTransferManager session, TransferRequest transferRequest, int code) {
        this.session = session;
        this.item = transferRequest;
        this.code = code;
    }

    @Override
    public final void run() {
        ImageTransferManager.TransferListener listener = this.session.listener;
        if (listener != null) {
            ((DownloadSendStateView) listener).updateItem(5, this.item, this.code);
        }
    }
}
