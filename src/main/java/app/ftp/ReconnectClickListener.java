/*
 * Click handler that reads the current form values from the host view and passes them straight to
 * its applySettings method.
 */
package app.ftp;

import android.view.View;

public final class ReconnectClickListener implements View.OnClickListener {
    /** Reference to the host FtpSettingView instance */
    public final FtpSettingView host;
    public ReconnectClickListener(FtpSettingView host) { this.host = host; }
    @Override
    public final void onClick(View view) {
        host.applySettings(FtpSettingView.readSettings(host));
    }
}
