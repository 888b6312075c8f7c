/*
 * Message handler for the privacy policy agreement. createView builds an AgreementDialog and keeps
 * it in the dialog field. onDismiss attaches a PrivacyAgreementListener that points back to this
 * task and shows the dialog with the privacy title and body and agree and disagree buttons. The
 * listener clears dialog when a result arrives.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import jp.co.fenrovex.ic.mft.R;

import app.dialog.AgreementDialog;
import app.dialog.DialogMessage;
import app.dialog.MessageManager;

public final class PrivacyPolicyDialogTask extends MessageManager.BaseMessageHandler {
    public AgreementDialog dialog;
    public final CCTopActivity activity;

    public PrivacyPolicyDialogTask(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object createView(DialogMessage message) {
        this.dialog = new AgreementDialog(null);
        return this.dialog;
    }

    /**
     * createView must run first, because dialog is used here without a null check.
     */
    @Override
    public final void onDismiss(DialogMessage message) {
        AgreementDialog agreementDialog = this.dialog;
        agreementDialog.listener = new PrivacyAgreementListener(this);
        // The dialog is shown through the activity's fragment manager under the
        // PRIVACY_POLICY_DIALOG_TAG tag.
        agreementDialog.showDialog(R.string.str_privacy_title, R.string.str_analytics_agreement_body_privacy, R.string.str_eula_agree, R.string.str_eula_not_agree, true, true, this.activity.getFragmentManager(), "PRIVACY_POLICY_DIALOG_TAG");
    }
}
