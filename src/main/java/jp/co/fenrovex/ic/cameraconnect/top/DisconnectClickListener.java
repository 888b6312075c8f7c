/*
 * Asks the user to confirm a disconnect when the disconnect control is tapped. It reaches the top
 * activity through the connect view's callback. Only when the activity can operate and a camera is
 * connected does it register a mid-priority yes/no dialog and enqueue it, and the answer goes to
 * the activity's disconnectCallback. The connect state is refreshed after every tap that passes
 * the canOperate check, whether or not a dialog was queued.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.view.View;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.HashMap;

import jp.co.fenrovex.ic.mft.R;

public final class DisconnectClickListener implements View.OnClickListener {
    public final CCTopConnectStateView stateView;

    public DisconnectClickListener(CCTopConnectStateView connectStateView) {
        stateView = connectStateView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CCTopConnectStateView.ConnectStateCallback connectStateCallback = stateView.callback;
        if (connectStateCallback != null) {
            // The view's callback is expected to be the activity's ConnectStateHandler; any other
            // implementation would throw ClassCastException here.
            CCTopActivity.ConnectStateHandler connectStateHandler = (CCTopActivity.ConnectStateHandler) connectStateCallback;
            if (connectStateHandler.activity.canOperate()) {
                CCTopActivity activity = connectStateHandler.activity;
                EOSCamera camera = EOSCore.INSTANCE.camera;
                if (camera != null && camera.connected) {
                    String string = activity.getString(R.string.str_connect_disconnect_camera_question);
                    MessageManager messageManager = MessageManager.getInstance();
                    MessageId messageId = MessageId.MSG_ID_TOP_DISCONNECT_JUDGEMENT;
                    // The dialog is built and enqueued only when registerEntry accepts the entry;
                    // a false return skips it with no feedback.
                    if (messageManager.registerEntry(messageId, Priority.PRIORITY_MID, activity.disconnectCallback)) {
                        DialogMessage messageObject = new DialogMessage(messageId);
                        // The question becomes the message text with yes/no button labels and no
                        // title.
                        messageObject.setDialogParams(null, string, R.string.str_common_yes, R.string.str_common_no, true, false);
                        HashMap values = messageObject.values;
                        if (values != null) {
                            // The same question text is also stored under the disconnect-comment
                            // key, guarded because the values map may be null.
                            values.put(DialogMessage.MessageKey.MESSAGE_WIFI_DISCONNECT_COMMENT, string);
                        }
                        // Enqueue message into the queue
                        messageManager.enqueue(messageObject, false, false);
                    }
                }
                // Runs even when no camera was connected, so the view is brought in line with the
                // camera state on every accepted tap.
                connectStateHandler.activity.updateConnectState();
            }
        }
    }
}
