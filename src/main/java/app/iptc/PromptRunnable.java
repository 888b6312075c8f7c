/*
 * Runnable that replaces the view's messageDialog with a new yes/no CommonDialog built on the
 * activity and hands button handling to the given ConfirmCallback, such as the write and delete
 * listeners that later dismiss messageDialog.
 */
package app.iptc;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.mft.R;

public final class PromptRunnable implements Runnable {

    public final IptcSettingView dialog;
    public final String title;
    public final String message;
    public final CommonDialog.ConfirmCallback listener;

    public PromptRunnable(IptcSettingView dialog, String message, CommonDialog.ConfirmCallback listener) {
        this.dialog = dialog;
        // Always null, since this is the only constructor.
        this.title = null;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public final void run() {
        dialog.messageDialog = new CommonDialog(null);
        dialog.messageDialog.showMessage(dialog.activity, null, title, message,
                R.string.str_common_yes, R.string.str_common_no, true, true);
        dialog.messageDialog.showWithConfirm(listener);
    }
}
