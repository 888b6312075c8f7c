/*
 * Handles the back button by asking the user to confirm discarding their edits. A guard flag
 * blocks repeat taps, and the keyboard is hidden first. On OK, the view closes itself and drops
 * its activity reference. It closes either by removing itself from its parent or by calling the
 * settings callback's onClose with true. The guard flag is cleared whenever the dialog returns a
 * result.
 */
package app.ftp;

import android.view.View;
import android.view.ViewGroup;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

public final class BackClickListener implements View.OnClickListener {
    public final FtpSettingView host;
    public BackClickListener(FtpSettingView host) { this.host = host; }
    @Override
    public final void onClick(View view) {
        // Ignore taps while another action is still in progress
        if (!host.initialized) {
            host.initialized = true;
        } else {
            return;
        }

        // Keyboard hiding is posted to the UI thread before the confirm dialog is built.
        host.activity.runOnUiThread(new HideKeyboardRunnable(host));

        CommonDialog dialog = new CommonDialog(new CommonDialog.ResultCallback() {
            @Override
            public boolean onResult(CommonDialog.ButtonResult result) {
                if (result == CommonDialog.ButtonResult.OK) {
                    if (host.listener == null) {
                        ((ViewGroup) host.getParent()).removeView(host);
                    } else {
                        ((CCAppSettingActivity.ServerSettingCallback) host.listener).onClose(true);
                    }
                    // The reference is nulled after closing, and HideKeyboardRunnable checks it
                    // for null before use.
                    host.activity = null;
                }
                // The flag is reset for both OK and Cancel, so the next tap is accepted again.
                host.initialized = false;
                return false;
            }

            @Override
            public void onDismiss() {
                // NOTHING TO DO
            }
        });

        dialog.showMessage(host.activity, null, null, host.activity.getString(R.string.str_send_setting_msg_cancel_edit), R.string.str_common_ok, R.string.str_common_cancel, true, false);
        dialog.show();
    }
}
