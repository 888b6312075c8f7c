/*
 * Hides the soft keyboard when the device-name field sends its Done action.
 */
package app.setting;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class DeviceNameEditorActionListener implements TextView.OnEditorActionListener {
    public final DeviceNameView deviceNameView;

    public DeviceNameEditorActionListener(DeviceNameView deviceNameView) {
        this.deviceNameView = deviceNameView;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE; other actions return false and fall through to the
        // default handling.
        if (actionId != 6) {
            return false;
        }
        InputMethodManager inputMethodManager = this.deviceNameView.inputMethodManager;
        if (inputMethodManager != null) {
            // Flag 2 is HIDE_NOT_ALWAYS; the action counts as handled even without an input method
            // manager.
            inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 2);
            return true;
        }
        return true;
    }
}
