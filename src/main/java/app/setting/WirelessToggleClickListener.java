/*
 * Switches the connection form to wireless: sets mftConnection to false and calls
 * updateConnectionMode, which shows the wireless panel and checks only the wireless toggle.
 */
package app.setting;

import android.view.View;

public final class WirelessToggleClickListener implements View.OnClickListener {
    public final ConnectionSettingView connectionView;

    public WirelessToggleClickListener(ConnectionSettingView connectionSettingView) {
        this.connectionView = connectionSettingView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.connectionView.mftConnection = false;
        this.connectionView.updateConnectionMode();
    }
}
