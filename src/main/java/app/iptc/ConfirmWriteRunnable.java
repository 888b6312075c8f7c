/*
 * Runnable that shows a yes/no message dialog on the IptcSettingView's context, and only when OK
 * is reported marks the view idle and hides the keyboard; any other button leaves the view
 * unchanged.
 */
package app.iptc;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.mft.R;

public final class ConfirmWriteRunnable implements Runnable {

    public final IptcSettingView dialog;
    public final String message;

    public ConfirmWriteRunnable(IptcSettingView dialog, String message) {
        this.dialog = dialog;
        this.message = message;
    }

    @Override
    public final void run() {
        // Replaces the view's messageDialog field, so code elsewhere that dismisses messageDialog
        // acts on this new dialog.
        dialog.messageDialog = new CommonDialog(null);
        dialog.messageDialog.showMessage(dialog.getContext(), null, null, message,
                R.string.str_common_yes, R.string.str_common_no, true, false);
        dialog.messageDialog.showWithCallback(new CommonDialog.ResultCallback() {
            @Override
            public final void onDismiss() {}

            @Override
            public final boolean onResult(CommonDialog.ButtonResult btn) {
                if (btn == CommonDialog.ButtonResult.OK) {
                    dialog.idle = true;
                    dialog.dismissKeyboard();
                }
                // Returns false for every button, OK included.
                return false;
            }
        });
    }
}
