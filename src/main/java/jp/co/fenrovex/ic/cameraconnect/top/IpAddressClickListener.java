/*
 * Reacts to a tap on the IP address control in one of two ways, depending on the connect view's
 * connecting flag. When idle, it queues the IP address input dialog for the top activity, unless
 * the activity is paused or already holds an IP address dialog. While connecting, the same tap
 * clears the Wi-Fi connector's pending-connect flag and reports result 5 to the connector's
 * callback, if one is set.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.view.View;

import app.camera.connect.WifiConnector;
import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;

public final class IpAddressClickListener implements View.OnClickListener {
    public final CCTopConnectStateView stateView;

    public IpAddressClickListener(CCTopConnectStateView connectStateView) {
        stateView = connectStateView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CCTopConnectStateView cCTopConnectStateView = stateView;
        CCTopConnectStateView.ConnectStateCallback callback = cCTopConnectStateView.callback;
        if (callback != null) {
            CCTopActivity.ConnectStateHandler connectStateHandler = (CCTopActivity.ConnectStateHandler) callback;
            // The view's connecting flag, not the activity, decides which path runs.
            if (!cCTopConnectStateView.connecting) {
                CCTopActivity cCTopActivity = connectStateHandler.activity;
                // A non-null ipAddressDialog blocks a second input dialog from being queued while
                // the activity still holds one.
                if (!cCTopActivity.isPaused && cCTopActivity.ipAddressDialog == null) {
                    MessageManager messageManager = MessageManager.getInstance();
                    MessageId messageId = MessageId.MSG_ID_TOP_IP_ADDR_INPUT;
                    if (messageManager.registerEntry(messageId, Priority.PRIORITY_MID, cCTopActivity.ipAddressCallback)) {
                        DialogMessage messageObject = new DialogMessage(messageId);
                        // Enqueue message into the queue
                        messageManager.enqueue(messageObject, false, false);
                    }
                }
                // Ends the idle path so it never falls through to the cancel path below.
                return;
            }
            WifiConnector wifiConnector = WifiConnector.getInstance();
            // The flag is cleared before the callback runs, so the callback already sees no
            // pending connect.
            wifiConnector.pendingConnect = false;
            WifiConnector.ConnectCallback wifiConnectCallback = wifiConnector.callback;
            if (wifiConnectCallback != null) {
                wifiConnectCallback.onConnectResult(5);
            }
        }
    }
}
