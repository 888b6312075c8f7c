/*
 * Picks wireless AP mode: sets wirelessConnectionMode to true and calls updateWirelessDetail,
 * which checks the AP radio and shows the AP message text.
 */
package app.setting;

import android.view.View;

public final class WirelessApClickListener implements View.OnClickListener {
    public final ConnectionSettingView connectionView;

    public WirelessApClickListener(ConnectionSettingView connectionSettingView) {
        this.connectionView = connectionSettingView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.connectionView.wirelessConnectionMode = true;
        this.connectionView.updateWirelessDetail();
    }
}
