package app.setting;

import app.transfer.TransferLogView;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

/**
 * Keeps the settings activity as the close callback for the transfer log view.
 */
public final class ActivityCallback implements TransferLogView.CloseCallback {
    public final CCAppSettingActivity settingActivity;

    public ActivityCallback(CCAppSettingActivity activity) {
        this.settingActivity = activity;
    }
}
