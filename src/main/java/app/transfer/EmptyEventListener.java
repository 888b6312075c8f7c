/*
 * Transfer listener whose callbacks are all empty. DownloadSendStateView adds one instance to the
 * controller's listeners on attach and removes it on detach, which does not affect any transfer.
 */
package app.transfer;

import transfer.TransferManager;

import app.ftp.TransferController;

public final class EmptyEventListener implements TransferController.TransferListener {
    @Override
    public void onTransferProgress(TransferManager.TransferRequest info, int progress) {

    }

    @Override
    public void onTransferError(TransferManager.TransferRequest info) {

    }

    @Override
    public void onPercentChanged(int i) {

    }

    @Override
    public void onTransferStatus(TransferManager.TransferRequest info) {

    }

    @Override
    public void onTransferFinished() {

    }

    @Override
    public void onAllFinished() {

    }
}
