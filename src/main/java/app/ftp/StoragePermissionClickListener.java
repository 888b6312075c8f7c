/*
 * Starts picking a private key file when a settings callback is attached. It attaches a FilePicker
 * with a PrivateKeyFileCallback to the callback's activity. It then broadcasts a
 * storage-permission result notification that carries a ResultHolder with the value 1. Without a
 * callback it only sets and clears the guard flag.
 */
package app.ftp;

import android.content.Context;
import android.view.View;

import app.dialog2.BroadcastNotifier;
import app.exif.FilePicker;
import app.setting.PrivateKeyFileCallback;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

public final class StoragePermissionClickListener implements View.OnClickListener {
    /** Reference to the host FtpSettingView instance */
    public final FtpSettingView host;
    public StoragePermissionClickListener(FtpSettingView host) { this.host = host; }

    @Override
    public final void onClick(View view) {
        // Ignore taps while another action is still in progress
        if (!host.initialized) {
            host.initialized = true;
        } else {
            return;
        }

        if (host.listener != null) {
            CCAppSettingActivity activity = ((CCAppSettingActivity.ServerSettingCallback) host.listener).activity;
            int code = CCAppSettingActivity.DEFAULT_CODE;
            FilePicker.instance.attach(activity, 1, new PrivateKeyFileCallback(activity));
            Context applicationContext = activity.getApplicationContext();
            // The notification is sent through the application context and uses the same value 1
            // as the attach call above.
            BroadcastNotifier.sendNotify(applicationContext, "CC_NOTIFY_STORAGE_PERMISSION_RESULT", new FilePicker.ResultHolder(1, null));
        }
        host.initialized = false;
    }
}
