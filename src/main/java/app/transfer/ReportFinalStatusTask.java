/*
 * Turns a request's final result into a row state: result 0 sends state 6 with 100, any other
 * result sends state 8 with 0. UpdateItemTask draws both states with progress 0, because neither
 * is 3, 4 or 5.
 */
package app.transfer;

import transfer.TransferManager.TransferRequest;

public final class ReportFinalStatusTask implements Runnable {
    public final ImageTransferManager session;
    public final TransferRequest item;

    public ReportFinalStatusTask(ImageTransferManager session, TransferRequest transferRequest) {
        this.session = session;
        this.item = transferRequest;
    }

    @Override
    public final void run() {
        ImageTransferManager.TransferListener listener = this.session.listener;
        if (listener != null) {
            TransferRequest transferRequest = this.item;
            DownloadSendStateView view = (DownloadSendStateView) listener;
            if (transferRequest.result == 0) {
                view.updateItem(6, transferRequest, 100);
            } else {
                view.updateItem(8, transferRequest, 0);
            }
        }
    }
}
