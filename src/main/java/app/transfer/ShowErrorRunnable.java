/*
 * Shows a one-button error dialog with the given message. Pressing the button clears the view's
 * busy flag, so onEvent handles camera events again.
 */
package app.transfer;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.mft.R;

public final class ShowErrorRunnable implements Runnable {
    public final String message;
    public final AutoTransferView view;

    public ShowErrorRunnable(AutoTransferView view, String message) {
        this.view = view;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CommonDialog dialog = new CommonDialog(null);
        dialog.showMessage(this.view.getContext(), null, null, this.message, R.string.str_common_ok, 0, true, false);
        dialog.showWithCallback(new CommonDialog.ResultCallback() {
            @Override // app.dialog2.CommonDialog.ResultCallback
            public final void onDismiss() {
            }

            @Override // app.dialog2.CommonDialog.ResultCallback
            public final boolean onResult(CommonDialog.ButtonResult result) {
                ShowErrorRunnable.this.view.busy = false;
                // Returning true reports the result as handled. onDismiss does nothing, so busy is
                // cleared only through a button result.
                return true;
            }
        });
    }
}
