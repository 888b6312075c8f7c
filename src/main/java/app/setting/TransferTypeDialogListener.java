/*
 * Confirms the transfer-type dialog, whose TransferTypeView sits in the dialog held by the
 * activity's ftpTask field. A button press with OK checks the selected type's ordinal. On
 * dismissal with OK, a changed type is saved after the current FTP settings are stored as a
 * preset. Any dismissal clears ftpTask and settingOpened and returns false.
 */
package app.setting;

import android.content.SharedPreferences;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

import app.dialog2.AppSettings;
import app.dialog2.CommonDialog;
import app.ftp.FtpPresetStore;
import app.ftp.FtpSettings;

public final class TransferTypeDialogListener implements CommonDialog.ConfirmCallback {
    public final CCAppSettingActivity settingActivity;

    public TransferTypeDialogListener(CCAppSettingActivity activity) {
        this.settingActivity = activity;
    }

    @Override // app.dialog2.CommonDialog.ConfirmCallback
    public final void onShow2() {
    }

    @Override // app.dialog2.CommonDialog.ConfirmCallback
    public final boolean onButtonClicked(CommonDialog.ButtonResult buttonResult) {
        // Only OK is inspected: ordinal 0 returns false, ordinal 4 dismisses the dialog and
        // returns false, and every other case, including other buttons, returns true.
        if (buttonResult.equals(CommonDialog.ButtonResult.OK)) {
            TransferTypeView transferTypeView = (TransferTypeView) this.settingActivity.ftpTask.view;
            int ordinal = transferTypeView.getSelectType().ordinal();
            if (ordinal == 0) {
                return false;
            }
            if (ordinal == 4) {
                this.settingActivity.ftpTask.dismiss();
                return false;
            }
        }
        return true;
    }

    @Override // app.dialog2.CommonDialog.ConfirmCallback
    public final boolean onDismiss2(CommonDialog.ButtonResult buttonResult) {
        if (buttonResult.equals(CommonDialog.ButtonResult.OK)) {
            TransferTypeView transferTypeView = (TransferTypeView) this.settingActivity.ftpTask.view;
            AppSettings.TransferProtocol selectType = transferTypeView.getSelectType();
            // Compares the stored protocol, mapped to FTP or Smartphone, with the checked radio;
            // for example, a stored FTP with FTP still checked skips the save and the refresh.
            if (transferTypeView.getUserSettingToType() != transferTypeView.getSelectType()) {
                FtpSettings ftpSettings = new FtpSettings();
                Object lock = FtpPresetStore.lock;
                // The preset is saved before TRANSFER_PROTOCOL changes.
                FtpPresetStore.saveCurrentPreset(ftpSettings);
                AppSettings appSettings = AppSettings.INSTANCE;
                SharedPreferences.Editor editor = appSettings.editor;
                if (editor != null) {
                    editor.putInt("TRANSFER_PROTOCOL", selectType.code);
                    appSettings.editor.commit();
                }
                this.settingActivity.settingView.refresh();
            }
        }
        CCAppSettingActivity activity = this.settingActivity;
        activity.ftpTask = null;
        activity.settingOpened = false;
        return false;
    }
}
