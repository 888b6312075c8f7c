/*
 * Shows a transfer confirmation in a bottom sheet on tap, but only when the message manager has
 * nothing queued. A confirm dialog is built and kept on the activity as selectionManager, placed
 * in a new bottom sheet and shown. It is then given the overwrite, edit and cancel strings and a
 * listener that holds both the activity and the sheet.
 */
package app.image.listeners;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.dialog2.ConfirmDialog;
import app.dialog.MessageManager;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ConfirmDialogListener;
import jp.co.fenrovex.ic.mft.R;

public final class TransferClickListener implements View.OnClickListener {
    public final CCImageActivity activity;

    public TransferClickListener(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MessageManager messageManager = MessageManager.getInstance();
        messageManager.getClass();

        // Any queued message stops the tap, so the sheet does not open while a message is pending.
        if (messageManager.isQueueNotEmpty()) {
            return;
        }

        activity.getClass();

        // Create selection manager dialog
        activity.selectionManager = new ConfirmDialog(activity);

        // Create bottom sheet dialog to show it
        BottomSheetDialog bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(activity.selectionManager);
        // The sheet is shown before setup fills in the strings and the ConfirmDialogListener,
        // which receives this sheet.
        bottomSheet.show();

        // Setup the confirmation dialog
        activity.selectionManager.setup(
            activity.getString(R.string.str_image_transfer_overwrite_iptc),
            activity.getString(R.string.str_image_transfer_edit),
            activity.getString(R.string.str_common_cancel),
            new ConfirmDialogListener(activity, bottomSheet));
    }
}
