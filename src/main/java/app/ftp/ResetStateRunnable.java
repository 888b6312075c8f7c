/*
 * Wraps a single controller call, notifyFinishedAt(0), as a Runnable that any thread or executor
 * can run.
 */
package app.ftp;

public final class ResetStateRunnable implements Runnable {

    public final TransferController presenter;

    public ResetStateRunnable(TransferController presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        this.presenter.notifyFinishedAt(0);
    }
}
