/*
 * Dismisses the view's confirm dialog and nulls the field; confirmDialog must be non-null when
 * this runs.
 */
package app.transfer;

public final class ClearSessionTask implements Runnable {
    public final DownloadSendStateView view;

    public ClearSessionTask(DownloadSendStateView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.confirmDialog.dismiss();
        view.confirmDialog = null;
    }
}
