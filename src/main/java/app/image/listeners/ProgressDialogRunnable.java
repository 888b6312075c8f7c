/*
 * Shows a progress dialog with the given text and stores it in the activity's progressDialog
 * field. DismissProgressRunnable later dismisses the dialog and nulls that field.
 */
package app.image.listeners;

import android.app.Dialog;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.mft.R;

public final class ProgressDialogRunnable implements Runnable {
    public final CCImageActivity callerRef;
    public final String message;

    public ProgressDialogRunnable(CCImageActivity callerRef, String message) {
        this.callerRef = callerRef;
        this.message = message;
    }

    public final void run() {
        // If a dialog is already stored, nothing happens. A second call neither stacks a dialog
        // nor changes its text, so the new message is dropped.
        if (this.callerRef.progressDialog == null) {
            this.callerRef.progressDialog = new Dialog(this.callerRef, R.style.CCStyleNoTitleNoBackDialogStyle);
            this.callerRef.progressDialog.setContentView(R.layout.common_processing_progress_view);
            ((TextView) this.callerRef.progressDialog.findViewById(R.id.common_processing_progress_text_view)).setText(this.message);
            // Not cancelable, so the back key does not close it.
            this.callerRef.progressDialog.setCancelable(false);
            this.callerRef.progressDialog.show();
        }
    }
}
