/*
 * Shuts a transfer session down in a fixed order. The task executor is drained first, then the
 * session is taken off the TransferController listener set, then the work executor is drained.
 * Last, the owner's close callback fires and is cleared. Each drain stops new submissions before
 * waiting, and a wait that hits its cap or is interrupted does not stop the later steps.
 */
package app.transfer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.ftp.TransferController;

public final class ExecutorShutdownTask implements Runnable {
    public final ImageTransferManager session;
    public final ImageTransferManager.TransferObserver callback;

    public ExecutorShutdownTask(ImageTransferManager session, DownloadSendStateView.ShutdownHandler shutdownCallback) {
        this.session = session;
        this.callback = shutdownCallback;
    }

    @Override
    public final void run() {
        // Each wait is capped at 30 seconds. An interrupt just ends the wait, and the cleanup below
        // still runs.
        try {
            ExecutorService taskExecutor = this.session.taskExecutor;
            if (taskExecutor != null && !taskExecutor.isTerminated()) {
                taskExecutor.shutdown();
                taskExecutor.awaitTermination(30L, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
        }
        TransferController.instance.listeners.remove(this.session);
        ExecutorService workExecutor = this.session.workExecutor;
        if (workExecutor != null && !workExecutor.isTerminated()) {
            try {
                workExecutor.shutdown();
                workExecutor.awaitTermination(30L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }
        // The cast cannot fail, because the constructor only accepts a ShutdownHandler.
        DownloadSendStateView.ShutdownHandler handler = (DownloadSendStateView.ShutdownHandler) this.callback;
        DownloadSendStateView.CloseCallback closeCallback = handler.owner.closeCallback;
        if (closeCallback != null) {
            closeCallback.onClose();
            // Clearing the field means a second run finds null and skips the callback.
            handler.owner.closeCallback = null;
        }
    }
}
