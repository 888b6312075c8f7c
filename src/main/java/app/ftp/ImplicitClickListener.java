/*
 * Clicking the FTPS implicit box reads the form and applies it straight back, so every field that
 * depends on the current input is recomputed.
 */
package app.ftp;

import android.view.View;

public final class ImplicitClickListener implements View.OnClickListener {

    public final FtpSettingView settingsView;

    public ImplicitClickListener(FtpSettingView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public final void onClick(View view) {
        this.settingsView.applySettings(FtpSettingView.readSettings(this.settingsView));
    }
}
