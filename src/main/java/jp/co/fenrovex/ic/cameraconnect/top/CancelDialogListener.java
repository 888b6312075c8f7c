/*
 * Dialog result callback that reruns the given connect check on every button result and returns
 * false; dismissing the dialog does nothing.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import app.dialog2.CommonDialog;

public final class CancelDialogListener implements CommonDialog.ResultCallback {
    public final CCTopActivity.ConnectCheckCallback callback;

    public CancelDialogListener(CCTopActivity.ConnectCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onResult(CommonDialog.ButtonResult buttonResult) {
        callback.runConnectCheck();
        return false;
    }

    @Override
    public final void onDismiss() {
    }
}
