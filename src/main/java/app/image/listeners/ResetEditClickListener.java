/*
 * Asks for confirmation before resetting image edits. On tap it registers the edit-reset message
 * at high priority with the editor's apply-edits listener, then queues its dialog with the editor
 * attached.
 */
package app.image.listeners;

import android.view.View;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;
import jp.co.fenrovex.ic.cameraconnect.image.ImageEditView;

public final class ResetEditClickListener implements View.OnClickListener {
    public final ImageEditView editor;

    public ResetEditClickListener(ImageEditView editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        // Only synthetic images get the dialog; for any other image the tap does nothing.
        if (!editor.image.synthetic) {
            return;
        }

        MessageId messageId = MessageId.MSG_ID_IMAGE_EDIT_RESET;
        MessageManager messageManager = MessageManager.getInstance();

        // If registration fails, no dialog is queued.
        if (messageManager.registerEntry(
            messageId,
            Priority.PRIORITY_HIGH,
            editor.applyEditsListener)) {

            DialogMessage dialog = new DialogMessage(messageId);
            dialog.setView(editor);
            messageManager
                .enqueue(dialog, false, false)
                .booleanValue();
        }
    }
}
