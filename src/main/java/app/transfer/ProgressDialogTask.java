/*
 * Runnable that builds and shows a processing dialog for the host view that cannot be cancelled,
 * keeping it in the host's progressDialog field.
 */
package app.transfer;

import android.app.Dialog;
import android.widget.TextView;

import jp.co.fenrovex.ic.mft.R;

public final class ProgressDialogTask implements Runnable
{
    public final DownloadSendStateView dialogHost;
    public final String message;
    public ProgressDialogTask(DownloadSendStateView dialogHost)
    {
        super();
        this.dialogHost = dialogHost;
        this.message = "";
    }

    @Override
    public final void run() {
        // A dialog is only built when the host holds none, so a repeated run does not stack a
        // second one.
        if (dialogHost.progressDialog == null) {
            dialogHost.progressDialog = new Dialog(dialogHost.getContext(), R.style.CCStyleNoTitleNoBackDialogStyle);
            dialogHost.progressDialog.setContentView(R.layout.common_processing_progress_view);
            TextView textView = (TextView) dialogHost.progressDialog.findViewById(R.id.common_processing_progress_text_view);
            textView.setText(message);
            // The back key cannot dismiss it.
            dialogHost.progressDialog.setCancelable(false);
            dialogHost.progressDialog.show();
        }
    }
}
