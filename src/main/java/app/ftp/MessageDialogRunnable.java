/*
 * Shows a single OK-button dialog with the given message on the host's activity. As a Runnable, it
 * can be posted to the UI thread. The title is always null because the only constructor sets it
 * so, and the dialog gets no result callback.
 */
package app.ftp;

import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.mft.R;

public final class MessageDialogRunnable implements Runnable {
    /** Reference to the host FtpSettingView instance */
    public final FtpSettingView host;
    public final String title;
    public final String message;
    public MessageDialogRunnable(FtpSettingView host, String message) {
        this.host = host;
        this.title = null;
        this.message = message;
    }
    @Override
    public final void run() {
        CommonDialog dialog = new CommonDialog(null);
        dialog.showMessage(host.activity, null, title, message, R.string.str_common_ok, 0, true, false);
        dialog.show();
    }
}
