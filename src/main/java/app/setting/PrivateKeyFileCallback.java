/*
 * Receives the file picker's result for the FTP private key, copies the picked content into a File
 * and hands that file to the FTP setting view.
 */
package app.setting;

import android.content.Intent;

import java.io.File;

import app.exif.FilePicker;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

public final class PrivateKeyFileCallback implements FilePicker.OnResultListener {
    public final CCAppSettingActivity settingActivity;

    public PrivateKeyFileCallback(CCAppSettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override // app.exif.FilePicker.OnResultListener
    public final void onResult(Intent intent) {
        // A null intent or a missing FTP view skips the copy; a null copy leaves the view's key
        // unchanged.
        if (intent != null && this.settingActivity.ftpSettingView != null) {
            File privateKeyFile = FilePicker.instance.copyUriToFile(intent, 1);
            if (privateKeyFile != null) {
                this.settingActivity.ftpSettingView.setPrivateKeyFile(privateKeyFile);
            }
        }
        // The picker only serves one result per listener
        FilePicker.instance.listener = null;
    }
}
