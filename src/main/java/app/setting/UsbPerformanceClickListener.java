/*
 * Picks the USB performance option: sets usbCompatibleMode to false and repaints the USB radios;
 * the dialog listener saves it only when the dialog is confirmed with OK.
 */
package app.setting;

import android.view.View;

public final class UsbPerformanceClickListener implements View.OnClickListener {
    public final ConnectionSettingView connectionView;

    public UsbPerformanceClickListener(ConnectionSettingView connectionSettingView) {
        this.connectionView = connectionSettingView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.connectionView.usbCompatibleMode = false;
        this.connectionView.updateUsbDetail();
    }
}
