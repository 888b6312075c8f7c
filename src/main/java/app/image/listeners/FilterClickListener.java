/*
 * Opens the image filter selection dialog on tap, but only while no filter is active. Any overlay
 * is removed first. The filter message is then registered at mid priority with the activity's
 * filter callback and queued as a dialog.
 */
package app.image.listeners;

import android.view.View;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;

public final class FilterClickListener implements View.OnClickListener {
    public final CCImageActivity activity;

    public FilterClickListener(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.removeOverlay();

        ImageManager.FilterMode filterMode = ImageManager.instance.filterMode;

        // With a filter already active, the tap only removes the overlay.
        if (filterMode != ImageManager.FilterMode.FILTER_MODE_NONE) {
            return; // Early return if filter mode is not none
        }

        MessageId messageId = MessageId.MSG_ID_IMAGE_FILTER_SELECT;
        MessageManager messageManager = MessageManager.getInstance();

        // A false result from registerEntry means no dialog is created or queued.
        if (messageManager.registerEntry(
            messageId,
            Priority.PRIORITY_MID,
            activity.filterCallback)) {

            DialogMessage dialog = new DialogMessage(messageId);
            // The Boolean returned by enqueue is unboxed and ignored.
            messageManager
                .enqueue(dialog, false, false)
                .booleanValue();
        }
    }
}
