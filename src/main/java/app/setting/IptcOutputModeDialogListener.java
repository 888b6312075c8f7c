/*
 * Confirms the IPTC output-mode dialog. onShow2 takes the IptcOutputModeView from the dialog held
 * in the activity's logTask field, and the button callback returns true for every button. On
 * dismissal with OK, the settings view is refreshed and the view's mode is stored as
 * IPTC_OUTPUT_MODE and committed at once. Any dismissal clears logTask and settingOpened and
 * returns false.
 */
package app.setting;

import android.content.SharedPreferences;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

import app.dialog2.AppSettings;
import app.dialog2.CommonDialog;
import app.lookup.ErrorCodes;

public final class IptcOutputModeDialogListener implements CommonDialog.ConfirmCallback {
    public final CCAppSettingActivity settingActivity;
    public IptcOutputModeView outputModeView;

    public IptcOutputModeDialogListener(CCAppSettingActivity activity) {
        this.settingActivity = activity;
        this.outputModeView = null;
    }

    @Override // app.dialog2.CommonDialog.ConfirmCallback
    public final void onShow2() {
        // Must run before onDismiss2, which reads this field.
        this.outputModeView = (IptcOutputModeView) this.settingActivity.logTask.view;
    }

    @Override // app.dialog2.CommonDialog.ConfirmCallback
    public final boolean onButtonClicked(CommonDialog.ButtonResult buttonResult) {
        return true;
    }

    @Override // app.dialog2.CommonDialog.ConfirmCallback
    public final boolean onDismiss2(CommonDialog.ButtonResult buttonResult) {
        // A cancelled dialog leaves the stored mode untouched.
        if (buttonResult.equals(CommonDialog.ButtonResult.OK)) {
            this.settingActivity.settingView.refresh();
            AppSettings appSettings = AppSettings.INSTANCE;
            int outputMode = this.outputModeView.outputMode;
            SharedPreferences.Editor editor = appSettings.editor;
            // With no editor the choice is dropped, not stored.
            if (editor != null) {
                // The view's mode goes through ErrorCodes.ordinal before it is stored.
                editor.putInt("IPTC_OUTPUT_MODE", ErrorCodes.ordinal(outputMode));
                appSettings.editor.commit();
            }
        }
        CCAppSettingActivity activity = this.settingActivity;
        activity.logTask = null;
        activity.settingOpened = false;
        return false;
    }
}
