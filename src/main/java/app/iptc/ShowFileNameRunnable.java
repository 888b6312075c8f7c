/*
 * Shows a given view as the IPTC file-name message. It registers the message id with mid priority
 * and the view's saveCallback. Only if that registration returns true does it wrap the view in a
 * DialogMessage, attach it as the close option of a message carrying the same id, and enqueue that
 * outer message.
 */
package app.iptc;

import android.view.View;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;

public final class ShowFileNameRunnable implements Runnable {

    public final IptcSettingView activity;
    public final View view;

    public ShowFileNameRunnable(IptcSettingView activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        if (MessageManager.getInstance().registerEntry(MessageId.MSG_ID_IPTC_SETTING_FILE_NAME_VIEW, Priority.PRIORITY_MID, activity.saveCallback)) {
            DialogMessage enqueueMessage = new DialogMessage();
            enqueueMessage.setView(view);
            DialogMessage closeOption = new DialogMessage(MessageId.MSG_ID_IPTC_SETTING_FILE_NAME_VIEW);
            closeOption.setCloseOption(enqueueMessage);
            MessageManager.getInstance().enqueue(closeOption, false, false);
        }
    }
}
