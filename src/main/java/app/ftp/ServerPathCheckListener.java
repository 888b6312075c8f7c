/*
 * Reacts when the checkbox is turned on and does nothing when it is turned off. If the save path
 * field is empty, it shows a prompt and unchecks the create-save-path box.
 */
package app.ftp;

import android.widget.CompoundButton;

import jp.co.fenrovex.ic.mft.R;

public final class ServerPathCheckListener implements CompoundButton.OnCheckedChangeListener {
    /** Reference to the host FtpSettingView instance */
    public final FtpSettingView host;
    public ServerPathCheckListener(FtpSettingView host) { this.host = host; }
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) return;
        String message = host.getResources().getString(R.string.str_send_setting_server_path_not_entered_message);
        // A path made only of spaces counts as filled, since the length is taken without trimming.
        if (host.savePathEdit.getText().toString().length() == 0) {
            host.savePathEdit.getText().toString();
            host.showMessage(message);
            host.createSavePathCheck.setChecked(false);
        } else {
            host.savePathEdit.getText().toString();
        }
    }
}
