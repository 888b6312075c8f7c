/*
 * Dialog result callback that refreshes the top screen's views whatever button was pressed and
 * returns false; its dismiss hook does nothing.
 */
package app.top;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class NoOpDialogCallbackA implements CommonDialog.ResultCallback {
    public final CCTopActivity activity;

    public NoOpDialogCallbackA(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onResult(CommonDialog.ButtonResult result) {
        this.activity.updateViews();
        return false;
    }

    @Override
    public final void onDismiss() {
    }
}
