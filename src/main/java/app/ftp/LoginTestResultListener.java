/*
 * Receives the outcome of a login test from TransferController. It dismisses the progress dialog,
 * restarts transfers, and builds a message for the user. On success the message names FTPS when
 * that protocol is checked. On failure it holds the numeric code and any text looked up through
 * ErrorCodes. When the result equals SEND_LIST_FAILED, the overwrite box is also checked on the UI
 * thread.
 */
package app.ftp;

import app.iptc.CameraCodeNames;
import app.transfer.ErrorCodes;
import jp.co.fenrovex.ic.mft.R;

public final class LoginTestResultListener implements TransferController.Marker {
    /** Reference to the host FtpSettingView instance */
    public final FtpSettingView host;
    public LoginTestResultListener(FtpSettingView host) { this.host = host; }

    @Override
    public final void onResult(int result, int code) {
        host.activity.runOnUiThread(new DismissProgressRunnable(host));
        TransferController.instance.startTransfer();

        String message;
        if (result == 0) {
            if (host.protocolGroup.getCheckedRadioButtonId() == R.id.setting_ftp_server_protocol_ftps) {
                message = host.activity.getString(R.string.str_send_setting_login_test_complete_ftps);
            } else {
                message = host.activity.getString(R.string.str_send_setting_login_test_complete);
            }
        } else {
            String errMsg = ErrorCodes.getErrorMessage(18, result);
            message = host.activity.getString(R.string.str_send_setting_login_test_error) + "(" + code + ")";
            // A null or empty lookup leaves only the generic text plus the code, for example the
            // error string followed by "(5)".
            if (errMsg != null && !errMsg.isEmpty()) {
                message = CameraCodeNames.concat3(message, "\n", errMsg);
            }
        }
        host.showMessage(message);
        if (result == ErrorCodes.SEND_LIST_FAILED) {
            host.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.overwriteCheck.setChecked(true);
                }
            });
        }
    }
}
