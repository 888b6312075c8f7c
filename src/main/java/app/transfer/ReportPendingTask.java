/*
 * Moves a request's row to state 4 when a listener is set; UpdateItemTask fixes state 4 at
 * progress 50, the point between the first-half and second-half ranges of a transfer.
 */
package app.transfer;

import transfer.TransferManager.TransferRequest;

public final class ReportPendingTask implements Runnable {
    public final ImageTransferManager session;
    public final TransferRequest item;

    public ReportPendingTask(ImageTransferManager session, TransferRequest transferRequest) {
        this.session = session;
        this.item = transferRequest;
    }

    @Override
    public final void run() {
        ImageTransferManager.TransferListener listener = this.session.listener;
        if (listener != null) {
            ((DownloadSendStateView) listener).updateItem(4, this.item, 50);
        }
    }
}
