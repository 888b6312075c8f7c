/*
 * Builds the transfer-type radio group with an FTP button and a Smartphone button, and checks the
 * one that matches the stored protocol. getSelectType reads the checked button back, and
 * getUserSettingToType maps the stored protocol to the same two choices so the dialog listener can
 * compare them.
 */
package app.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

import app.dialog2.AppSettings;

public final class TransferTypeView extends LinearLayout {
    public RadioGroup radioGroup = null;

    public AppSettings.TransferProtocol getSelectType() {
        int checkedRadioButtonId = this.radioGroup.getCheckedRadioButtonId();
        // With no checked button, getCheckedRadioButtonId gives -1 and the result is UNKNOWN.
        return checkedRadioButtonId == R.id.transfer_type_setting_select_ftp ? AppSettings.TransferProtocol.FTP : checkedRadioButtonId == R.id.transfer_type_setting_select_smartphone ? AppSettings.TransferProtocol.Smartphone : AppSettings.TransferProtocol.UNKNOWN;
    }

    public AppSettings.TransferProtocol getUserSettingToType() {
        AppSettings.TransferProtocol transferProtocol = AppSettings.TransferProtocol.FTP;
        // Stored ordinal 4 maps to Smartphone; 1, 2, 3 and every other ordinal map to FTP.
        int ordinal = AppSettings.INSTANCE.getTransferProtocol().ordinal();
        if (ordinal != 1 && ordinal != 2 && ordinal != 3) {
            return ordinal != 4 ? transferProtocol : AppSettings.TransferProtocol.Smartphone;
        }
        return transferProtocol;
    }

    public TransferTypeView(CCAppSettingActivity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.setting_transfer_type_setting_view, this);
        this.radioGroup = (RadioGroup) findViewById(R.id.transfer_type_setting_select);
        RadioButton ftpButton = (RadioButton) findViewById(R.id.transfer_type_setting_select_ftp);
        RadioButton smartphoneButton = (RadioButton) findViewById(R.id.transfer_type_setting_select_smartphone);
        // The button is hidden but can still be checked below when the stored ordinal is 4.
        smartphoneButton.setVisibility(View.GONE);
        // Ordinals 1 to 3 check FTP and 4 checks Smartphone; any other ordinal leaves both
        // unchecked, so getSelectType returns UNKNOWN until FTP is picked.
        int ordinal = AppSettings.INSTANCE.getTransferProtocol().ordinal();
        if (ordinal == 1 || ordinal == 2 || ordinal == 3) {
            ftpButton.setChecked(true);
        } else if (ordinal == 4) {
            smartphoneButton.setChecked(true);
        }
    }
}
