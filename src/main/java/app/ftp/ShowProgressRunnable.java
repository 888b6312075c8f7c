/*
 * Creates and shows a non-cancelable progress dialog on the host only when none exists, so
 * repeated posts show a single dialog. DismissProgressRunnable later closes it and clears the
 * field.
 */
package app.ftp;

import android.app.Dialog;

import jp.co.fenrovex.ic.mft.R;

public final class ShowProgressRunnable implements Runnable {
    /** Reference to the host FtpSettingView instance */
    public final FtpSettingView host;
    public ShowProgressRunnable(FtpSettingView host) { this.host = host; }
    @Override
    public final void run() {
        if (host.dialog == null) {
            host.dialog = new Dialog(host.getContext(), R.style.CCStyleNoTitleNoBackDialogStyle);
            host.dialog.setContentView(R.layout.transfer_progress_view);
            host.dialog.setCancelable(false);
            host.dialog.show();
        }
    }
}
