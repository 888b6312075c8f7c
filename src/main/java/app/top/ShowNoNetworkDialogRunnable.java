/*
 * Shows the same OK message dialog as ShowErrorDialogRunnable, with a null title, but tags it with
 * the no-network message id before showing it.
 */
package app.top;

import app.dialog.MessageId;
import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class ShowNoNetworkDialogRunnable implements Runnable {
    public final CCTopActivity activity;
    public final CommonDialog.ResultCallback callback;
    public final String title;
    public final String text;
    public final MessageId messageId;

    public ShowNoNetworkDialogRunnable(String text, CommonDialog.ResultCallback callback, CCTopActivity activity) {
        this.messageId = MessageId.MSG_ID_SAS_NO_NETWORK_DIALOG;
        this.activity = activity;
        this.callback = callback;
        this.title = null;
        this.text = text;
    }

    @Override
    public final void run() {
        if (this.callback == null) {
            this.activity.messageDialog = new CommonDialog(null);
        } else {
            this.activity.messageDialog = new CommonDialog(this.callback);
        }
        this.activity.messageDialog.showMessage(this.activity, null, this.title, this.text, R.string.str_common_ok, 0, true, false);
        // The id is stored as an enum ordinal, so reordering MessageId constants changes the value
        // a dialog carries.
        this.activity.messageDialog.dialogId = this.messageId.ordinal();
        this.activity.messageDialog.show();
    }
}
