/*
 * Starts the voice-recording flow by checking the RECORD_AUDIO permission. If it is already
 * granted, the activity's permission-result handler is called directly with a granted result.
 * Otherwise MessageManager.requestPermission decides. When it returns true, a recording-permission
 * message is queued and the handler is called with an empty result array. Clicks are ignored while
 * messages are queued; every other click ends with an analytics event.
 */
package app.image.listeners;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import analytics.Analytics;
import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.MessageQueue;
import app.dialog.Priority;
import androidx.core.content.ContextCompat;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.mft.R;

public final class VoiceRecordClickListener implements View.OnClickListener {

    public final CCImageActivity activity;

    public VoiceRecordClickListener(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MessageManager msgManager = MessageManager.getInstance();
        if (msgManager.isQueueNotEmpty()) {
            return;
        }

        CCImageActivity currentActivity = this.activity;
        currentActivity.removeOverlay();

        // 使用するパーミッションを確認する
        int rc = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO);

        if (rc == PackageManager.PERMISSION_GRANTED) {
            // すでに許可済み
            currentActivity.onRequestPermissionsResult(268500978,
                    new String[] {Manifest.permission.RECORD_AUDIO},
                    new int[] {PackageManager.PERMISSION_GRANTED});
        } else {
            if (MessageManager.requestPermission(268500978, currentActivity, Manifest.permission.RECORD_AUDIO)) {
                // メッセージを登録する
                MessageId msgId = MessageId.MSG_ID_MESSAGE_RECORD_CERTIFICATION;

                if (msgManager.registerEntry(msgId, Priority.PRIORITY_MID, msgManager.messageCallback)) {
                    DialogMessage dlg = new DialogMessage(msgId);

                    CCApp app = CCApp.getInstance();
                    String strDialog = app.getString(R.string.str_common_permission_record_android);
                    dlg.setTexts(strDialog, "", "");
                    dlg.setContext(currentActivity);

                    // True when MessageQueue already holds entries, and false when it is empty.
                    boolean hasEnqueued = (0 < MessageQueue.getInstance().size());
                    MessageManager.getInstance().enqueue(dlg, hasEnqueued, false);
                }
                // This runs right after the message is queued, with an empty grant array. When
                // requestPermission returns false, neither the message nor this call happens.
                currentActivity.onRequestPermissionsResult(268500978,
                        new String[] {Manifest.permission.RECORD_AUDIO},
                        new int[] {});
            }
        }
        Analytics.instance.logEvent("mft_image_voice_rec");
    }
}
