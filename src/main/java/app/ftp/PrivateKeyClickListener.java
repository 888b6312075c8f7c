/*
 * Clicking the private key box runs the same read-then-apply round trip; unticking it makes
 * applySettings discard the chosen key file.
 */
package app.ftp;

import android.view.View;

public final class PrivateKeyClickListener implements View.OnClickListener {

    public final FtpSettingView settingsView;

    public PrivateKeyClickListener(FtpSettingView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public final void onClick(View view) {
        this.settingsView.applySettings(FtpSettingView.readSettings(this.settingsView));
    }
}
