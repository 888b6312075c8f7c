/*
 * On click, while the host is on CCTopActivity, loads the current FTP preset from FtpPresetStore
 * into the host's transferTask. It then opens the app settings screen flagged as the
 * transfer-settings scene.
 */
package app.ralmeza;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.ftp.FtpPresetStore;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class SettingClickListener implements View.OnClickListener {
    public final RalmeZaView host;

    public SettingClickListener(RalmeZaView ralmeZaView) {
        this.host = ralmeZaView;
    }

    @Override
    public final void onClick(View view) {
        RalmeZaView host = this.host;
        // The click does nothing when the host is on any other activity.
        if (host.activity instanceof CCTopActivity) {
            host.transferQueue.getClass();
            host.transferTask = FtpPresetStore.loadCurrentPreset();
            Activity activity = (CCTopActivity) this.host.activity;
            activity.getClass();
            Intent intent = new Intent(activity, CCAppSettingActivity.class);
            intent.putExtra("isTransferSettingScene", true);
            // Request code 101 identifies this launch when its result returns to the activity.
            activity.startActivityForResult(intent, 101);
        }
    }
}
