package app.transfer;

/**
 * Shows a message in the lock toast of the auto transfer view.
 */
public final class ShowMessageRunnable implements Runnable {
    public final AutoTransferView view;
    public final String message;

    public ShowMessageRunnable(AutoTransferView view, String message) {
        this.view = view;
        this.message = message;
    }

    @Override
    public final void run() {
        AutoTransferView.showLockToast(this.view, this.message);
    }
}
