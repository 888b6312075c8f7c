/*
 * Handles the privacy agreement dialog's result. A refusal shows the need-agreement message.
 * Acceptance removes the pending privacy message, persists the already-shown flag when an editor
 * exists, and tells the activity that the policy was agreed.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.SharedPreferences;

import app.dialog2.AppSettings;

import jp.co.fenrovex.ic.mft.R;

import app.dialog.AgreementDialog;
import app.dialog.MessageId;
import app.dialog.MessageManager;

public final class PrivacyAgreementListener implements AgreementDialog.AgreementListener {
    public final PrivacyPolicyDialogTask owner;

    public PrivacyAgreementListener(PrivacyPolicyDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(boolean accepted, boolean declined) {
        // The owner's dialog reference is cleared first in both outcomes.
        owner.dialog = null;
        // Anything other than accepted and not declined counts as a refusal. The preference is
        // left unset, so the agreement is not recorded.
        if (!accepted || declined) {
            CCTopActivity activity = owner.activity;
            activity.showMessage(activity.getString(R.string.str_privacy_need_agreement), null);
            return;
        }
        MessageManager.getInstance().removeMessage(MessageId.MSG_ID_PRIVACY_POLICY_AGREEMENT_VIEW);
        AppSettings settings = AppSettings.INSTANCE;
        SharedPreferences.Editor editor = settings.editor;
        // The flag is committed only when AppSettings has an editor, but onPrivacyPolicyAgreed
        // runs either way.
        if (editor != null) {
            editor.putBoolean("APP_PRIVACY_POLICY_ALREADY_SHOWN", true);
            settings.editor.commit();
        }
        owner.activity.onPrivacyPolicyAgreed();
    }
}
