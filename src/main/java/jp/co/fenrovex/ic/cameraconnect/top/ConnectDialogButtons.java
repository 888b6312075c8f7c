/*
 * On a pairing-dialog selection, sets both buttons of the Wi-Fi pairing message's dialog to
 * enabled, unless the selection kind is 2. The flags are packed into a message map and then read
 * straight back out to update the dialog held by MessageManager.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import java.util.HashMap;

import app.dialog2.CommonDialog;
import connection.PairingDialogs;
import app.dialog.DialogMessage;
import app.dialog.PendingMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;

public final class ConnectDialogButtons implements PairingDialogs.SelectionListener {
    @Override
    public final void onSelected(int kind) {
        // Both pairing dialog buttons are disabled while the selection is 2
        boolean enabled = kind != 2;
        HashMap<DialogMessage.MessageKey, Object> data = new HashMap<>();
        data.put(DialogMessage.MessageKey.MESSAGE_ID, MessageId.MSG_ID_TOP_WIFI_PAIRING);
        data.put(DialogMessage.MessageKey.MESSAGE_DIALOG_LEFT_BTN_ENABLE, enabled);
        data.put(DialogMessage.MessageKey.MESSAGE_DIALOG_RIGHT_BTN_ENABLE, enabled);
        MessageManager manager = MessageManager.getInstance();
        // The ID was put into the map just above, so this lookup finds it.
        MessageId messageId = (MessageId) data.get(DialogMessage.MessageKey.MESSAGE_ID);
        if (messageId != null) {
            // The pairing message must already be registered with the manager, since entry.target
            // is read without a null check.
            PendingMessage entry = manager.messages.get(messageId);
            Boolean leftEnabled = (Boolean) data.get(DialogMessage.MessageKey.MESSAGE_DIALOG_LEFT_BTN_ENABLE);
            Boolean rightEnabled = (Boolean) data.get(DialogMessage.MessageKey.MESSAGE_DIALOG_RIGHT_BTN_ENABLE);
            if (leftEnabled != null && rightEnabled != null) {
                Object dialog = entry.target;
                // Only a CommonDialog target is updated; any other target is left unchanged.
                if (dialog instanceof CommonDialog) {
                    CommonDialog commonDialog = (CommonDialog) dialog;
                    // For AlertDialog, -2 is the negative button and -1 the positive one. The
                    // right flag goes to the negative button and the left flag to the positive
                    // one, and both carry the same value here.
                    commonDialog.dialog.getButton(-2).setEnabled(rightEnabled);
                    commonDialog.dialog.getButton(-1).setEnabled(leftEnabled);
                }
            }
        }
    }
}
