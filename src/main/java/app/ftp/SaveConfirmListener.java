/*
 * Callback for the trust-server dialog raised by SaveClickListener. On OK it saves the settings
 * captured at construction and closes the view. It closes either by removing the view from its
 * parent or by calling the settings callback's onClose with false, then clears the activity
 * reference. The guard flag is reset for either answer.
 */
package app.ftp;

import android.view.ViewGroup;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

public final class SaveConfirmListener implements CommonDialog.ResultCallback {
    /** Reference to the host FtpSettingView instance */
    public final FtpSettingView host;
    public final FtpSettings settings;

    public SaveConfirmListener(FtpSettingView host, FtpSettings settings) {
        this.host = host;
        this.settings = settings;
    }

    @Override
    public final boolean onResult(CommonDialog.ButtonResult result) {
        if (result == CommonDialog.ButtonResult.OK) {
            host.saveSettings(settings);
            if (host.listener == null) {
                ((ViewGroup) host.getParent()).removeView(host);
            } else {
                ((CCAppSettingActivity.ServerSettingCallback) host.listener).onClose(false);
            }
            host.activity = null;
        }
        host.initialized = false;
        return true;
    }

    @Override
    public final void onDismiss() {}
}
