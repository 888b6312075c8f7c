/*
 * Opens the sort selection dialog on tap. Any overlay is removed first, then the sort message is
 * registered at mid priority with the activity's sort callback and queued as a dialog.
 */
package app.image.listeners;

import android.view.View;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class SortClickListener implements View.OnClickListener {
    public final CCImageActivity activity;

    public SortClickListener(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Unlike the filter button, there is no mode check here, so every tap can offer the
        // dialog.
        activity.removeOverlay();

        MessageId messageId = MessageId.MSG_ID_IMAGE_SORT_SELECT;
        MessageManager messageManager = MessageManager.getInstance();

        // A false result from registerEntry means no dialog is created or queued.
        if (messageManager.registerEntry(
            messageId,
            Priority.PRIORITY_MID,
            activity.sortCallback)) {

            DialogMessage dialog = new DialogMessage(messageId);
            messageManager
                .enqueue(dialog, false, false)
                .booleanValue();
        }
    }
}
