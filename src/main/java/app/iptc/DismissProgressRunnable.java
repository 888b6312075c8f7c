/*
 * Runnable that dismisses the view's pending progress dialog and clears the field, so a second run
 * does nothing and ShowProgressRunnable can later create a fresh dialog.
 */
package app.iptc;

public final class DismissProgressRunnable implements Runnable {

    public final IptcSettingView dialog;

    public DismissProgressRunnable(IptcSettingView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog.pendingDialog != null) {
            dialog.pendingDialog.dismiss();
            dialog.pendingDialog = null;
        }
    }
}
