/*
 * Keeps the device name valid as the user types, rejecting any edit whose result would fail
 * isValidDeviceName or would start with a non-alphanumeric character.
 */
package app.setting;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import jp.co.fenrovex.ic.mft.R;

public final class DeviceNameInputFilter implements InputFilter {
    public final DeviceNameView deviceNameView;

    public DeviceNameInputFilter(DeviceNameView deviceNameView) {
        this.deviceNameView = deviceNameView;
    }

    @Override // android.text.InputFilter
    public final CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
        // Builds the text as it would read after the edit: the current text with the dstart..dend
        // range replaced by the new characters.
        String string = charSequence.subSequence(start, end).toString();
        StringBuilder sb = new StringBuilder();
        sb.append(spanned);
        sb.replace(dstart, dend, string);
        boolean isValid = DeviceNameView.isValidDeviceName(sb.toString());
        // The first character has to be alphanumeric
        if (isValid && dstart == 0 && string != null && string.length() != 0) {
            string = string.length() >= 1 ? string.substring(0, 1) : null;
            if (string == null || !string.matches("^[a-zA-Z0-9]+$")) {
                // The rule text is shown only in the first-character case.
                TextView textView = (TextView) this.deviceNameView.findViewById(R.id.setting_dev_info_text);
                textView.setText(this.deviceNameView.getResources().getText(R.string.str_appset_smartphone_name_rule));
                isValid = false;
            }
        }
        // Returning the replaced slice of the old text undoes the edit; for example, typing "-"
        // into an empty field returns an empty slice, so nothing is inserted.
        return isValid ? charSequence : spanned.subSequence(dstart, dend);
    }
}
