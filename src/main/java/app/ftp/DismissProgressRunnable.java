/*
 * Dismisses the host's progress dialog if one is showing and clears the field, so
 * ShowProgressRunnable can create a new one.
 */
package app.ftp;

public final class DismissProgressRunnable implements Runnable {
    /** Reference to the host FtpSettingView instance */
    public final FtpSettingView host;
    public DismissProgressRunnable(FtpSettingView host) { this.host = host; }
    @Override
    public final void run() {
        if (host.dialog != null) {
            host.dialog.dismiss();
            host.dialog = null;
        }
    }
}
