/*
 * Picks the USB connectivity option: sets usbCompatibleMode to true on the connection view and
 * repaints its USB radios; the value is saved only on OK.
 */
package app.setting;

import android.view.View;

public final class UsbConnectivityClickListener implements View.OnClickListener {
    public final ConnectionSettingView connectionView;

    public UsbConnectivityClickListener(ConnectionSettingView connectionSettingView) {
        this.connectionView = connectionSettingView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.connectionView.usbCompatibleMode = true;
        this.connectionView.updateUsbDetail();
    }
}
