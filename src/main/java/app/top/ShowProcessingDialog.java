/*
 * Creates and shows a progress dialog with the given message, owned by dialogOwner, and stores it
 * in the activity's processingDialog field. If a processing dialog already exists nothing happens,
 * so a second request neither stacks another dialog nor updates the text.
 */
package app.top;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class ShowProcessingDialog implements Runnable {
    public final CCTopActivity activity;
    public final String message;
    public final Activity dialogOwner;

    public ShowProcessingDialog(CCTopActivity activity, Activity dialogOwner, String message) {
        this.activity = activity;
        this.dialogOwner = dialogOwner;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.activity.processingDialog == null) {
            this.activity.processingDialog = new Dialog(this.dialogOwner, R.style.CCStyleNoTitleNoBackDialogStyle);
            this.activity.processingDialog.setContentView(R.layout.common_processing_progress_view);
            ((TextView) this.activity.processingDialog.findViewById(R.id.common_processing_progress_text_view)).setText(this.message);
            // Non-cancelable means the back button cannot dismiss it; the dialog stays until code
            // dismisses it.
            this.activity.processingDialog.setCancelable(false);
            this.activity.processingDialog.show();
        }
    }
}
