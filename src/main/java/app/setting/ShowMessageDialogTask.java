/*
 * Shows a one-button message dialog on the settings activity; run stores a new CommonDialog in the
 * activity's pendingTask field, fills it with the message and shows it.
 */
package app.setting;

import app.dialog2.CommonDialog;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

public final class ShowMessageDialogTask implements Runnable {
    public final CCAppSettingActivity settingActivity;
    public final CommonDialog.ResultCallback dialogParams;
    public final String title;
    public final String message;

    public ShowMessageDialogTask(String message, CCAppSettingActivity activity) {
        this.settingActivity = activity;
        // Both stay null with this constructor, so run always builds the dialog without a result
        // callback and with no title.
        this.dialogParams = null;
        this.title = null;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.dialogParams == null) {
            this.settingActivity.pendingTask = new CommonDialog(null);
        } else {
            this.settingActivity.pendingTask = new CommonDialog(this.dialogParams);
        }
        this.settingActivity.pendingTask.showMessage(this.settingActivity, null, this.title, this.message, R.string.str_common_ok, 0, true, false);
        this.settingActivity.pendingTask.show();
    }
}
