/*
 * Replaces any showing confirm dialog with a new yes/no dialog that holds the message and no
 * title, and shows it through showWithConfirm with the yes callback. The new dialog stays in
 * view.confirmDialog, where ClearSessionTask later dismisses and clears it.
 */
package app.transfer;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.mft.R;

public final class ShowDialogTask implements Runnable {
    public final DownloadSendStateView view;
    public final String title;
    public final String message;
    public final CommonDialog.ConfirmCallback yesCallback;

    public ShowDialogTask(DownloadSendStateView view, String str, CommonDialog.ConfirmCallback confirmCallback) {
        this.view = view;
        this.title = null;
        this.message = str;
        this.yesCallback = confirmCallback;
    }

    @Override
    public final void run() {
        CommonDialog dialog = this.view.confirmDialog;
        // A dialog that exists but is not showing is replaced without being dismissed.
        if (dialog != null && dialog.isShowing()) {
            this.view.confirmDialog.dismiss();
        }
        DownloadSendStateView view = this.view;
        view.confirmDialog = new CommonDialog(null);
        view.confirmDialog.showMessage(view.activity, null, this.title, this.message, R.string.str_common_yes, R.string.str_common_no, true, false);
        this.view.confirmDialog.showWithConfirm(this.yesCallback);
    }
}
