/*
 * Switches the connection form to USB: sets mftConnection to true and calls updateConnectionMode,
 * which shows the USB panel and checks only the USB toggle.
 */
package app.setting;

import android.view.View;

public final class UsbToggleClickListener implements View.OnClickListener {
    public final ConnectionSettingView connectionView;

    public UsbToggleClickListener(ConnectionSettingView connectionSettingView) {
        this.connectionView = connectionSettingView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.connectionView.mftConnection = true;
        this.connectionView.updateConnectionMode();
    }
}
