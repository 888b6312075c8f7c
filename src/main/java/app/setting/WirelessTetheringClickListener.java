/*
 * Picks wireless tethering mode: sets wirelessConnectionMode to false and calls
 * updateWirelessDetail, which checks the tethering radio and shows the tethering message text.
 */
package app.setting;

import android.view.View;

public final class WirelessTetheringClickListener implements View.OnClickListener {
    public final ConnectionSettingView connectionView;

    public WirelessTetheringClickListener(ConnectionSettingView connectionSettingView) {
        this.connectionView = connectionSettingView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.connectionView.wirelessConnectionMode = false;
        this.connectionView.updateWirelessDetail();
    }
}
