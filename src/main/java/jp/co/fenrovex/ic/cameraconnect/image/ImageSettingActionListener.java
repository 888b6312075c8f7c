/*
 * Turns setting-view actions into dialog messages. For card select, send audio memo and clear sent
 * flag, it registers the matching message id at mid priority with the activity's result callback
 * for that action. Only when registration succeeds does it enqueue a DialogMessage with the same
 * id. Any other action does nothing.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;

public final class ImageSettingActionListener implements CCImageSettingView.ActionHandler
{
    public final CCImageActivity activity;

    public ImageSettingActionListener(CCImageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAction(CCImageSettingView.ImageAction action)
    {
        Priority priority = Priority.PRIORITY_MID;
        if (action == CCImageSettingView.ImageAction.IMAGE_ACTION_CARD_SELECT)
        {
            // A false return from registerEntry skips the enqueue, so no dialog is queued without
            // its callback registered.
            if (MessageManager.getInstance().registerEntry(MessageId.MSG_ID_IMAGE_CARD_SELECT, priority, this.activity.cardSelectResultCallback))
            {
                DialogMessage message = new DialogMessage(MessageId.MSG_ID_IMAGE_CARD_SELECT);
                MessageManager.getInstance().enqueue(message, false, false).booleanValue();
            }
        }
        else if (action == CCImageSettingView.ImageAction.IMAGE_ACTION_SEND_AUDIO_MEMO)
        {
            if (MessageManager.getInstance().registerEntry(MessageId.MSG_ID_IMAGE_SEND_AUDIO_MEMO, priority, this.activity.sendMelvaDorResultCallback))
            {
                DialogMessage message = new DialogMessage(MessageId.MSG_ID_IMAGE_SEND_AUDIO_MEMO);
                MessageManager.getInstance().enqueue(message, false, false).booleanValue();
            }
        }
        else if (action == CCImageSettingView.ImageAction.IMAGE_ACTION_CLEAR_SENT_FLAG)
        {
            if (MessageManager.getInstance().registerEntry(MessageId.MSG_ID_IMAGE_CLEAR_SENT_FLAG, priority, this.activity.clearSentFlagResultCallback))
            {
                DialogMessage message = new DialogMessage(MessageId.MSG_ID_IMAGE_CLEAR_SENT_FLAG);
                MessageManager.getInstance().enqueue(message, false, false).booleanValue();
            }
        }
    }
}
