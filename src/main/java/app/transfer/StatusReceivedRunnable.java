/*
 * Dismisses the view's progress dialog if one is set and clears the field, so a second run does
 * nothing.
 */
package app.transfer;

/**
 * Dismisses the connecting dialog that ShowProgressRunnable shows.
 */
public final class StatusReceivedRunnable implements Runnable {
    public final AutoTransferView view;

    public StatusReceivedRunnable(AutoTransferView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (this.view.progressDialog != null) {
            this.view.progressDialog.dismiss();
            this.view.progressDialog = null;
        }
    }
}
