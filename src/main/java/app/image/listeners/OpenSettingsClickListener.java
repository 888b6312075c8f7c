/*
 * On tap, stores the currently loaded FTP preset in the activity's serverSession field, then opens
 * the app settings screen with the transfer-settings extra set to true.
 */
package app.image.listeners;

import android.content.Intent;
import android.view.View;

import app.ftp.FtpPresetStore;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

public final class OpenSettingsClickListener implements View.OnClickListener {
    public final CCImageActivity callerRef;

    public OpenSettingsClickListener(CCImageActivity callerRef) {
        this.callerRef = callerRef;
    }

    @Override
    public final void onClick(View view) {
        this.callerRef.serverSession = FtpPresetStore.loadCurrentPreset();

        Intent intent = new Intent(this.callerRef, CCAppSettingActivity.class);

        intent.putExtra("isTransferSettingScene", true);
        // Request code 100 identifies this launch when the result comes back to the activity's
        // onActivityResult.
        this.callerRef.startActivityForResult(intent, 100);
    }
}
