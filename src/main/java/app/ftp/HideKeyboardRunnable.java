/*
 * Hides the soft keyboard for the host view's window through the input method service. The call is
 * skipped once the host's activity reference has been cleared.
 */
package app.ftp;

import android.view.inputmethod.InputMethodManager;

public final class HideKeyboardRunnable implements Runnable {
    /** Reference to the host FtpSettingView instance */
    public final FtpSettingView host;
    public HideKeyboardRunnable(FtpSettingView host) { this.host = host; }
    @Override
    public final void run() {
        if (host.activity != null) {
            ((InputMethodManager) host.activity.getSystemService("input_method")).hideSoftInputFromWindow(host.getWindowToken(), 2);
        }
    }

}
