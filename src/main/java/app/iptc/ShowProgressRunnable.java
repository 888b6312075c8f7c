/*
 * Runnable that shows a progress dialog and stores it in the view's pendingDialog. It does nothing
 * if one already exists, so repeated posts never stack dialogs, and DismissProgressRunnable clears
 * the field again.
 */
package app.iptc;

import android.app.Dialog;
import android.widget.TextView;

import jp.co.fenrovex.ic.mft.R;

public final class ShowProgressRunnable implements Runnable {

    public final IptcSettingView dialog;
    public final boolean showServerCheck;

    public ShowProgressRunnable(IptcSettingView dialog) {
        this.dialog = dialog;
        showServerCheck = false;
    }

    @Override
    public final void run() {
        if (dialog.pendingDialog == null) {
            dialog.pendingDialog = new Dialog(dialog.getContext(), R.style.CCStyleNoTitleNoBackDialogStyle);
            dialog.pendingDialog.setContentView(R.layout.common_processing_progress_view);
            if (showServerCheck) {
                TextView message = (TextView) dialog.pendingDialog.findViewById(R.id.common_processing_progress_text_view);
                message.setText(R.string.str_top_check_connect_server);
            }
            // With cancelable off, the back key doesn't close it; only a dismiss through
            // pendingDialog removes it.
            dialog.pendingDialog.setCancelable(false);
            dialog.pendingDialog.show();
        }
    }
}
