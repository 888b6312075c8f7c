/*
 * Dialog callback that clears ActivationNotifier's pending-activation flag on any button,
 * refreshes the top screen and returns false; its dismiss hook does nothing.
 */
package app.top;

import notifier.ActivationNotifier;
import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class ResetDialogCallback implements CommonDialog.ResultCallback {
    public final CCTopActivity activity;

    public ResetDialogCallback(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onResult(CommonDialog.ButtonResult result) {
        ActivationNotifier.activationPending = false;
        this.activity.updateViews();
        return false;
    }

    @Override
    public final void onDismiss() {
    }
}
