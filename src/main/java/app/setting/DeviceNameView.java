/*
 * Provides the smartphone-name form: an EditText filled with the stored name, limited by
 * DeviceNameInputFilter and a 16-character cap, with a getter and a setter for its text.
 */
package app.setting;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.fenrovex.ic.mft.R;

import app.dialog2.AppSettings;

public final class DeviceNameView extends LinearLayout {
    public InputMethodManager inputMethodManager;

    /**
     * Null or empty counts as valid; otherwise every character must lie between space and tilde
     * (printable ASCII) and the length must be at most 16, so "Cam 01" passes and 17 characters
     * fail.
     */
    public static boolean isValidDeviceName(String name) {
        if (name != null && name.length() >= 1) {
            return name.matches("^[\\u0020-\\u007E]+$") && !(name.length() > 16);
        }
        return true;
    }

    public String getDeviceName() {
        return ((EditText) findViewById(R.id.setting_dev_name_edit)).getText().toString();
    }

    public void setDeviceName(String deviceName) {
        ((EditText) findViewById(R.id.setting_dev_name_edit)).setText(deviceName);
    }

    public DeviceNameView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_device_name, this);
        // "input_method" is Context.INPUT_METHOD_SERVICE; the Done listener uses this manager.
        this.inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        EditText editText = (EditText) findViewById(R.id.setting_dev_name_edit);
        // 1 is InputType.TYPE_CLASS_TEXT.
        editText.setInputType(1);
        // Done action without the fullscreen extract UI
        editText.setImeOptions(268435462);
        editText.setFilters(new InputFilter[]{new DeviceNameInputFilter(this), new InputFilter.LengthFilter(16)});
        editText.setText(AppSettings.INSTANCE.getSmartDeviceName());
        editText.setOnEditorActionListener(new DeviceNameEditorActionListener(this));
    }
}
