/*
 * Delivers a save outcome to the user. run removes the saving message, picks the complete or
 * failed text, dismisses the progress dialog and queues a high-priority result dialog handled by
 * the editor's finishListener. The editor is held weakly, so nothing happens once it has been
 * collected.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;
import app.dialog2.CameraError;
import app.lookup.ErrorCodes;

import jp.co.fenrovex.ic.mft.R;

public final class SaveResultRunnable implements Runnable {
    public final WeakReference<ImageEditView> viewRef;
    public final boolean result;

    public SaveResultRunnable(WeakReference<ImageEditView> viewRef, boolean result) {
        this.viewRef = viewRef;
        this.result = result;
    }

    @Override
    public final void run() {
        ImageEditView dialog = this.viewRef.get();
        if (dialog == null) {
            return;
        }
        MessageManager.getInstance().removeMessage(MessageId.MSG_ID_IMAGE_EDIT_SAVING);

        // Success uses CameraError.DEFAULT and failure builds an error from a fixed code;
        // needError picks the failure text when that code's ordinal is non-zero.
        CameraError err = this.result ? CameraError.DEFAULT : new CameraError(128);

        MessageManager msgMgr = MessageManager.getInstance();
        MessageId msgId = MessageId.MSG_ID_IMAGE_EDIT_SAVE_RESULT;
        // The text, the progress dismissal and the message all happen only when this registration
        // succeeds.
        if (msgMgr.registerEntry(msgId, Priority.PRIORITY_HIGH, dialog.finishListener)) {
            boolean needError = ErrorCodes.ordinal(err.code) != 0;

            String detail = dialog.getResources().getString(needError ? R.string.str_image_edit_save_failed : R.string.str_image_edit_save_complete);

            if (dialog.progressDialog != null) {
                dialog.progressDialog.dismiss();
                dialog.progressDialog = null;
            }

            DialogMessage msg = new DialogMessage(msgId);
            msg.setView(dialog);
            HashMap extras = msg.values;
            // The detail text is stored only when the message has a value map.
            if (extras != null) {
                extras.put(DialogMessage.MessageKey.MESSAGE_DETAIL_STRING, detail);
            }

            MessageManager.getInstance().enqueue(msg, false, false);
        }
    }
}
