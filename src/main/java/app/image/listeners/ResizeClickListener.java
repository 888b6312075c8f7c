package app.image.listeners;

import android.view.View;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;
import jp.co.fenrovex.ic.cameraconnect.image.ImageEditView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageEditView.EditState;

public final class ResizeClickListener implements View.OnClickListener {
    public final ImageEditView editor;

    public ResizeClickListener(ImageEditView editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        if (editor.isBusy) return;

        // Set before the running check so repeat taps are ignored. It stays set once the dialog is
        // queued.
        editor.isBusy = true;

        if (editor.isTaskRunning) {
            editor.isBusy = false;
            return;
        }

        // Store crop rect before resize
        if (editor.editState == EditState.CROP && editor.hasCropChanged()) {
            // Captures the on-screen crop before the dialog opens, when the frame was moved; an
            // untouched frame keeps a crop committed before a mode change.
            editor.cropImageView.getActualCropRect().round(editor.currentCropRect);
        }

        // Show resize dialog
        MessageId messageId = MessageId.MSG_ID_IMAGE_EDIT_RESIZE;
        MessageManager messageManager = MessageManager.getInstance();

        // The dialog is queued only when the entry registers.
        if (messageManager.registerEntry(messageId, Priority.PRIORITY_HIGH, editor.saveListener)) {
            DialogMessage dialog = new DialogMessage(messageId);
            dialog.setView(editor);
            messageManager.enqueue(dialog, false, false).booleanValue();
        } else {
            editor.isBusy = false;
        }
    }
}
