/*
 * Saves the edited preset. After the guard flag check, it hides the keyboard, reads the form, and
 * validates it against the stored preset list. On success it saves and closes the view, either
 * through the parent or through the settings callback's onClose with false. If validation returns
 * the server-safety id, a yes/no dialog hands the save to SaveConfirmListener. Other non-zero ids
 * are shown as messages.
 */
package app.ftp;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

public final class SaveClickListener implements View.OnClickListener {
    /** Reference to the host FtpSettingView instance */
    public final FtpSettingView host;
    public SaveClickListener(FtpSettingView host) { this.host = host; }

    @Override
    public final void onClick(View view) {
        // Ignore taps while another action is still in progress
        if (!host.initialized) {
            host.initialized = true;
        } else {
            return;
        }

        host.activity.runOnUiThread(new HideKeyboardRunnable(host));

        FtpSettings settings = FtpSettingView.readSettings(host);
        ArrayList<FtpPresetStore.PresetEntry> list = host.presets;
        FtpPresetStore.PresetEntry selected = host.selectedPreset;
        boolean isList = false;
        // isList is true only when a preset is selected and the form keeps its name, for example
        // editing preset "A" and saving it as "A".
        if (selected != null && settings != null && selected.preset.presetName.equals(settings.presetName)) {
            isList = true;
        }
        // An existing preset saved under its own name skips the duplicate check
        if (!host.isNewPreset && isList) {
            list = null;
        }
        // The list is null only for an existing preset whose name is unchanged; new presets and
        // renamed ones are checked against host.presets.
        int ret = host.presetStore.validatePreset(settings, list, false);
        if (ret == 0) {
            host.saveSettings(settings);
            if (host.listener == null) {
                ((ViewGroup) host.getParent()).removeView(host);
            } else {
                ((CCAppSettingActivity.ServerSettingCallback) host.listener).onClose(false);
            }
            // The activity reference is dropped after closing, as on the back and trust-confirm
            // paths.
            host.activity = null;
        } else if (ret == R.string.str_send_setting_fail_server_safety) {
            CommonDialog dialog = new CommonDialog(new SaveConfirmListener(host, settings));
            String msg = host.getResources().getString(R.string.str_appset_ftp_trust_server);
            dialog.showMessage(host.activity, null, null, msg, R.string.str_common_yes, R.string.str_common_no, true, false);
            dialog.show();
        } else {
            host.showMessage(host.activity.getString(ret));
            host.initialized = false;
        }
        host.initialized = false;
    }
}
