/*
 * Builds the connection-mode form: a USB toggle and a wireless toggle, each with a pair of detail
 * radio buttons, plus a message line. The three boolean fields hold the pending choice and are
 * seeded from AppSettings. Every click listener sets one field and calls the matching update
 * method, which repaints checks, panel visibility and the message from the fields. Nothing is
 * saved here; the dialog listener reads the fields when the dialog is dismissed with OK.
 */
package app.setting;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

import app.dialog2.AppSettings;

public final class ConnectionSettingView extends LinearLayout {
    /**
     * True while the USB toggle is chosen, false for wireless.
     */
    public boolean mftConnection;
    public TextView messageText;
    public RadioButton usbConnectivityRadio;
    public RadioButton usbPerformanceRadio;
    public ToggleButton usbToggle;
    public RadioButton wirelessApRadio;
    public RadioButton wirelessTetheringRadio;
    public ToggleButton wirelessToggle;
    /**
     * True selects the connectivity radio, false the performance radio.
     */
    public boolean usbCompatibleMode;
    /**
     * True selects the AP radio and its message, false the tethering radio.
     */
    public boolean wirelessConnectionMode;

    public ConnectionSettingView(CCAppSettingActivity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.setting_connection_form_setting_view, this);
        AppSettings appSettings = AppSettings.INSTANCE;
        this.mftConnection = appSettings.isMftConnectionType();
        SharedPreferences preferences = appSettings.prefs;
        // Read straight from the preferences, defaulting to false when they are missing.
        this.usbCompatibleMode = preferences != null ? preferences.getBoolean("USB_COMPATIBLE_MODE", false) : false;
        this.wirelessConnectionMode = appSettings.isWirelessConnectionMode();
        this.usbToggle = (ToggleButton) findViewById(R.id.setting_connection_mode_toggle_usb_btn);
        this.wirelessToggle = (ToggleButton) findViewById(R.id.setting_connection_mode_toggle_wireless_btn);
        this.usbToggle.setOnClickListener(new UsbToggleClickListener(this));
        this.usbConnectivityRadio = (RadioButton) findViewById(R.id.setting_connection_mode_usb_detail_connectivity_radio);
        this.usbPerformanceRadio = (RadioButton) findViewById(R.id.setting_connection_mode_usb_detail_performance_radio);
        this.usbConnectivityRadio.setOnClickListener(new UsbConnectivityClickListener(this));
        this.usbPerformanceRadio.setOnClickListener(new UsbPerformanceClickListener(this));
        this.wirelessToggle.setOnClickListener(new WirelessToggleClickListener(this));
        this.wirelessTetheringRadio = (RadioButton) findViewById(R.id.setting_connection_mode_wireless_detail_tethering_radio);
        this.wirelessApRadio = (RadioButton) findViewById(R.id.setting_connection_mode_wireless_detail_ap_radio);
        this.wirelessTetheringRadio.setOnClickListener(new WirelessTetheringClickListener(this));
        this.wirelessApRadio.setOnClickListener(new WirelessApClickListener(this));
        TextView textView = (TextView) findViewById(R.id.setting_connection_mode_wireless_message_textview);
        this.messageText = textView;
        // Emptied first; updateWirelessDetail fills it from the wireless flag.
        textView.setText("");
        // All views must be found before these calls. updateConnectionMode refreshes the shown
        // panel, and the next two set both panels' radios whichever panel is shown.
        updateConnectionMode();
        updateUsbDetail();
        updateWirelessDetail();
    }

    /**
     * Example: mftConnection true shows the USB panel, checks the USB toggle, unchecks the
     * wireless one and refreshes the USB radios; false does the mirror for wireless, which also
     * rewrites the message.
     */
    public final void updateConnectionMode() {
        if (this.mftConnection) {
            // INVISIBLE, so the hidden layout keeps its space.
            findViewById(R.id.setting_connection_mode_wireless_detail_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.setting_connection_mode_usb_detail_layout).setVisibility(View.VISIBLE);
            this.usbToggle.setChecked(true);
            this.wirelessToggle.setChecked(false);
            updateUsbDetail();
            return;
        }
        findViewById(R.id.setting_connection_mode_wireless_detail_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.setting_connection_mode_usb_detail_layout).setVisibility(View.INVISIBLE);
        this.usbToggle.setChecked(false);
        this.wirelessToggle.setChecked(true);
        updateWirelessDetail();
    }

    /**
     * Keeps exactly one of the two USB radios checked, in step with usbCompatibleMode.
     */
    public final void updateUsbDetail() {
        if (this.usbCompatibleMode) {
            this.usbConnectivityRadio.setChecked(true);
            this.usbPerformanceRadio.setChecked(false);
        } else {
            this.usbConnectivityRadio.setChecked(false);
            this.usbPerformanceRadio.setChecked(true);
        }
    }

    /**
     * Checks one of the two wireless radios and sets the message string that goes with it; for
     * example, false checks tethering and shows the tethering message.
     */
    public final void updateWirelessDetail() {
        if (this.wirelessConnectionMode) {
            this.wirelessApRadio.setChecked(true);
            this.wirelessTetheringRadio.setChecked(false);
            this.messageText.setText(getResources().getString(R.string.str_appset_connection_mode_dialog_wireless_ap_message));
        } else {
            this.wirelessApRadio.setChecked(false);
            this.wirelessTetheringRadio.setChecked(true);
            this.messageText.setText(getResources().getString(R.string.str_appset_connection_mode_dialog_wireless_tethering_message));
        }
    }
}
