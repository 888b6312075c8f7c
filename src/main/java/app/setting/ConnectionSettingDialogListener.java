/*
 * Confirms the connection-mode dialog and applies its choices. onShow2 must run first: it takes
 * the ConnectionSettingView from the dialog held in the activity's permissionHandler field, and
 * the other two callbacks read that view. When a button is pressed, a wireless AP choice can lead
 * to the location service and permission checks. On dismissal with OK, the three choices are
 * written to AppSettings, a connected camera is dropped when the connection kind changed, and a
 * USB choice settles any pending Wi-Fi connect. Any dismissal clears the activity's dialog
 * reference and its settingOpened flag.
 */
package app.setting;

import android.content.SharedPreferences;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

import app.camera.connect.WifiConnector;
import app.dialog.MessageManager;
import app.dialog2.AppSettings;
import app.dialog2.CommonDialog;

public final class ConnectionSettingDialogListener implements CommonDialog.ConfirmCallback {
    public final CCAppSettingActivity settingActivity;
    public ConnectionSettingView connectionView;

    public ConnectionSettingDialogListener(CCAppSettingActivity activity) {
        this.settingActivity = activity;
        this.connectionView = null;
    }

    @Override // app.dialog2.CommonDialog.ConfirmCallback
    public final void onShow2() {
        this.connectionView = (ConnectionSettingView) this.settingActivity.permissionHandler.view;
    }

    @Override // app.dialog2.CommonDialog.ConfirmCallback
    public final boolean onButtonClicked(CommonDialog.ButtonResult buttonResult) {
        ConnectionSettingView view = this.connectionView;
        // Only the wireless AP choice (mftConnection false, wirelessConnectionMode true) goes on
        // to the location checks; checkLocationService runs only then, because || stops at the
        // first true test. Every path returns true.
        if (view.mftConnection || !view.wirelessConnectionMode || !MessageManager.getInstance().checkLocationService(this.settingActivity)) {
            return true;
        }
        if (MessageManager.getInstance().checkLocationPermission(this.settingActivity)) {
            MessageManager.getInstance().requestFineLocation(this.settingActivity);
            return true;
        }
        return true;
    }

    @Override // app.dialog2.CommonDialog.ConfirmCallback
    public final boolean onDismiss2(CommonDialog.ButtonResult buttonResult) {
        if (buttonResult.equals(CommonDialog.ButtonResult.OK)) {
            this.settingActivity.settingView.refresh();
            AppSettings appSettings = AppSettings.INSTANCE;
            // Read before the writes below, so the comparisons after them see the old and the new
            // values; with a null editor nothing is written and neither flag changes.
            boolean wasMftConnectionType = appSettings.isMftConnectionType();
            boolean wasWirelessConnectionMode = appSettings.isWirelessConnectionMode();
            boolean mftConnection = this.connectionView.mftConnection;
            SharedPreferences.Editor editor = appSettings.editor;
            if (editor != null) {
                editor.putBoolean("APP_SET_MFT_CONNECTION_TYPE", mftConnection);
                appSettings.editor.commit();
            }
            boolean wirelessConnectionMode = this.connectionView.wirelessConnectionMode;
            SharedPreferences.Editor wirelessEditor = appSettings.editor;
            if (wirelessEditor != null) {
                wirelessEditor.putBoolean("APP_SET_WIRELESS_CONNECTION_MODE", wirelessConnectionMode);
                appSettings.editor.commit();
            }
            boolean usbCompatibleMode = this.connectionView.usbCompatibleMode;
            SharedPreferences.Editor usbEditor = appSettings.editor;
            if (usbEditor != null) {
                usbEditor.putBoolean("USB_COMPATIBLE_MODE", usbCompatibleMode);
                appSettings.editor.commit();
            }
            // Example: going from USB to wireless flips mftChanged and disconnects; going from
            // wireless AP to tethering disconnects through the second test; a wireless flag
            // changed while USB was active leaves the camera connected.
            boolean mftChanged = wasMftConnectionType != appSettings.isMftConnectionType();
            boolean wirelessChanged = wasWirelessConnectionMode != appSettings.isWirelessConnectionMode();
            // A changed connection type drops the current camera connection
            if (mftChanged || (wirelessChanged && !wasMftConnectionType)) {
                EOSCore core = EOSCore.INSTANCE;
                EOSCamera camera = core.camera;
                if (camera != null && camera.connected) {
                    core.disconnectCamera(camera, 1);
                }
            }
            // With USB now chosen, a pending Wi-Fi connect is cancelled and the connector's
            // callback, if set, gets result 5.
            if (appSettings.isMftConnectionType()) {
                WifiConnector wifiConnector = WifiConnector.getInstance();
                wifiConnector.pendingConnect = false;
                WifiConnector.ConnectCallback connectCallback = wifiConnector.callback;
                if (connectCallback != null) {
                    connectCallback.onConnectResult(5);
                }
            }
        }
        // Runs for every button, OK or not.
        CCAppSettingActivity activity = this.settingActivity;
        activity.permissionHandler = null;
        activity.settingOpened = false;
        return false;
    }
}
