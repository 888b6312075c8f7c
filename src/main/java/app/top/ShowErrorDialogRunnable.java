/*
 * Builds and shows a one-button OK message dialog with the caller's text, storing it in the
 * activity's messageDialog field. A null callback produces a dialog constructed with null.
 */
package app.top;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class ShowErrorDialogRunnable implements Runnable {
    public final CCTopActivity activity;
    public final CommonDialog.ResultCallback callback;
    public final String title;
    public final String text;

    public ShowErrorDialogRunnable(String text, CommonDialog.ResultCallback callback, CCTopActivity activity) {
        this.activity = activity;
        this.callback = callback;
        // The title is fixed to null; only the text comes from the caller.
        this.title = null;
        this.text = text;
    }

    @Override
    public final void run() {
        CommonDialog.ResultCallback resultCallback = this.callback;
        if (resultCallback == null) {
            this.activity.messageDialog = new CommonDialog(null);
        } else {
            this.activity.messageDialog = new CommonDialog(resultCallback);
        }
        this.activity.messageDialog.showMessage(this.activity, null, this.title, this.text, R.string.str_common_ok, 0, true, false);
        this.activity.messageDialog.show();
    }
}
