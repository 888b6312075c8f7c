/*
 * Runs a server login test from the current form values. A guard flag blocks repeat taps, and the
 * settings are validated with a null preset list; a zero result starts the test at once. If
 * validation returns the server-safety string id, a yes/no trust dialog decides whether the test
 * runs. Any other non-zero value is a string resource id, shown to the user as an error.
 */
package app.ftp;

import android.view.View;

import analytics.Analytics;
import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.mft.R;

public final class LoginCheckClickListener implements View.OnClickListener {
    /** Reference to the host FtpSettingView instance */
    public final FtpSettingView host;
    public LoginCheckClickListener(FtpSettingView host) { this.host = host; }

    @Override
    public final void onClick(View view) {
        // Ignore taps while another action is still in progress
        if (!host.initialized) {
            host.initialized = true;
        } else {
            return;
        }

        Analytics.instance.logEvent("mft_setting_server_login_check");

        FtpSettings settings = FtpSettingView.readSettings(host);
        // The result is 0 on success or a string resource id, as the getString call below relies
        // on.
        int ret = host.presetStore.validatePreset(settings, null, true);
        if (ret == 0) {
            FtpSettingView.runLoginTest(host, settings);
            // The flag is cleared right after the test starts; it does not wait for the test's
            // result.
            host.initialized = false;
        } else if (ret == R.string.str_send_setting_fail_server_safety) {
            CommonDialog dialog = new CommonDialog(new CommonDialog.ResultCallback() {
                @Override
                public final boolean onResult(CommonDialog.ButtonResult result) {
                    if (result == CommonDialog.ButtonResult.OK) {
                        FtpSettingView.runLoginTest(host, settings);
                    }
                    // The flag is reset for both Yes and No.
                    host.initialized = false;
                    return true;
                }
                @Override
                public final void onDismiss() {}
            });
            String msg = host.getResources().getString(R.string.str_appset_ftp_trust_server);
            dialog.showMessage(host.activity, null, null, msg, R.string.str_common_yes, R.string.str_common_no, true, false);
            dialog.show();
        } else {
            host.showMessage(host.activity.getString(ret));
            host.initialized = false;
        }
    }
}
