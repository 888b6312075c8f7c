/*
 * Wraps two controller calls as a Runnable, notifyAllFinished followed by
 * notifyProgressChanged(0), always in that order.
 */
package app.ftp;

public final class SettingsReloadRunnable implements Runnable {

    public final TransferController presenter;

    public SettingsReloadRunnable(TransferController presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        this.presenter.notifyAllFinished();
        this.presenter.notifyProgressChanged(0);
    }
}
