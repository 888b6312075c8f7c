/*
 * Builds a processing dialog on the host's activity, sets the given message, shows it, and stores
 * it in host.progressDialog so other code can dismiss it later.
 */
package app.ralmeza;

import android.app.Dialog;
import android.widget.TextView;

import jp.co.fenrovex.ic.mft.R;

/** 処理中ダイアログを表示する(dismissDialog の対)。 */
public final class ShowProgressDialogRunnable implements Runnable {
    public final RalmeZaView host;
    public final String message;

    public ShowProgressDialogRunnable(RalmeZaView host, String message) {
        this.host = host;
        this.message = message;
    }

    @Override
    public final void run() {
        // Runs only when no dialog is stored, so a second post while one is stored keeps the first
        // dialog and its message.
        if (host.progressDialog == null) {
            host.progressDialog = new Dialog(host.activity, R.style.CCStyleNoTitleNoBackDialogStyle);
            host.progressDialog.setContentView(R.layout.common_processing_progress_view);
            TextView textView = (TextView) host.progressDialog.findViewById(R.id.common_processing_progress_text_view);
            textView.setText(message);
            // Not cancelable, so Back cannot close it; it stays until code dismisses it.
            host.progressDialog.setCancelable(false);
            host.progressDialog.show();
        }
    }
}
