/*
 * Shows a non-cancelable progress dialog with the given message and stores it in the view's
 * progressDialog field, so that while the field is set no second dialog is created.
 */
package app.transfer;

import android.app.Dialog;
import android.widget.TextView;

import jp.co.fenrovex.ic.mft.R;

public final class ShowProgressRunnable implements Runnable {
    public final String message;
    public final AutoTransferView view;

    public ShowProgressRunnable(AutoTransferView view, String message) {
        this.view = view;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // If a dialog already exists, nothing happens and its text is not changed to the new
        // message.
        if (this.view.progressDialog == null) {
            this.view.progressDialog = new Dialog(this.view.activity, R.style.CCStyleNoTitleNoBackDialogStyle);
            this.view.progressDialog.setContentView(R.layout.common_processing_progress_view);
            TextView textView = (TextView) this.view.progressDialog.findViewById(R.id.common_processing_progress_text_view);
            textView.setText(this.message);
            // Because it is not cancelable, the dialog stays until code dismisses it.
            this.view.progressDialog.setCancelable(false);
            this.view.progressDialog.show();
        }
    }
}
