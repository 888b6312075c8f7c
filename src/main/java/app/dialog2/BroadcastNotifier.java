/*
 * Sends broadcasts inside the app that carry one typed value, and delivers them to a registered
 * listener. sendNotify writes a type tag and the value into the intent. NotifyReceiver reads the
 * tag back to pick the matching getter, then calls NotifyListener.onNotify with the action name.
 * An instance must call register before broadcasts reach its listener, and unregister to stop
 * them; the two share the context and receiver fields.
 */
package app.dialog2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.Serializable;

import app.transfer2.DownloadManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import app.exif.FilePicker;

public final class BroadcastNotifier {

    public interface NotifyListener {
        void onNotify(String notifyName, Serializable obj);
    }

    public Context context;
    public NotifyReceiver receiver;

    /**
     * Caller location recorded only when register actually creates and registers a receiver.
     */
    public String lastRegisterInfo;
    public NotifyListener listener;

    private static final String CC_NOTIFY_SENDER_TYPE = "CC_NOTIFY_SENDER_TYPE";
    private static final String CC_NOTIFY_TYPE_OF_NULL = "CC_NOTIFY_TYPE_OF_NULL";
    private static final String CC_NOTIFY_SENDER_VALUE = "CC_NOTIFY_SENDER_VALUE";
    private static final String CC_NOTIFY_TYPE_OF_INTEGER = "CC_NOTIFY_TYPE_OF_INTEGER";
    private static final String CC_NOTIFY_TYPE_OF_STRING = "CC_NOTIFY_TYPE_OF_STRING";
    private static final String CC_NOTIFY_TYPE_OF_APP_STATUS = "CC_NOTIFY_TYPE_OF_APP_STATUS";
    private static final String CC_NOTIFY_TYPE_OF_STORAGE_ACCESS = "CC_NOTIFY_TYPE_OF_STORAGE_ACCESS";
    private static final String CC_NOTIFY_TYPE_OF_DOWNLOAD_ITEM_PROGRESS_UPDATE = "CC_NOTIFY_TYPE_OF_DOWNLOAD_ITEM_PROGRESS_UPDATE";

    public static void sendNotify(Context sender, String notifyName, Serializable obj) {
        Intent intent = new Intent(notifyName);
        // Limiting the intent to the sender's own package keeps the broadcast within this app.
        intent.setPackage(sender.getPackageName());

        // The type tag lets the receiver pick the right getter. An enum status travels as its
        // name() and is rebuilt with valueOf on receipt, while the holder and key types go as
        // Serializable extras.
        if(obj instanceof Integer) {
            intent.putExtra(CC_NOTIFY_SENDER_TYPE, CC_NOTIFY_TYPE_OF_INTEGER);
            intent.putExtra(CC_NOTIFY_SENDER_VALUE, (Integer) obj);
        } else if(obj instanceof String) {
            intent.putExtra(CC_NOTIFY_SENDER_TYPE, CC_NOTIFY_TYPE_OF_STRING);
            intent.putExtra(CC_NOTIFY_SENDER_VALUE, (String) obj);
        } else if(obj instanceof CCApp.AppStatus) {
            intent.putExtra(CC_NOTIFY_SENDER_TYPE, CC_NOTIFY_TYPE_OF_APP_STATUS);
            intent.putExtra(CC_NOTIFY_SENDER_VALUE, ((CCApp.AppStatus) obj).name());
        } else if(obj instanceof FilePicker.ResultHolder) {
            intent.putExtra(CC_NOTIFY_SENDER_TYPE, CC_NOTIFY_TYPE_OF_STORAGE_ACCESS);
            intent.putExtra(CC_NOTIFY_SENDER_VALUE, (FilePicker.ResultHolder) obj);
        } else if(obj instanceof DownloadManager.CacheKey) {
            intent.putExtra(CC_NOTIFY_SENDER_TYPE, CC_NOTIFY_TYPE_OF_DOWNLOAD_ITEM_PROGRESS_UPDATE);
            intent.putExtra(CC_NOTIFY_SENDER_VALUE, (DownloadManager.CacheKey) obj);
        } else {
            // Any other type, including null, sends only the tag, so the listener then gets null.
            intent.putExtra(CC_NOTIFY_SENDER_TYPE, CC_NOTIFY_TYPE_OF_NULL);
        }
        // Records the action and where sendNotify was called, as "<name> (File.java:N)"; onReceive
        // does not read this extra.
        final String info = String.format("<%s> %s", notifyName, LogHelper.callerLocation());
        intent.putExtra("CC_NOTIFY_SENDER_INFO", info);
        sender.sendBroadcast(intent);
    }

    public void register(String notifyName, Context context, NotifyListener listener) {
        if(context == null) return;
        this.context = context;
        this.listener = listener;
        // Only the first call creates a receiver, filtered on that call's notifyName. Later calls
        // replace the context and listener but keep the first filter until unregister clears the
        // receiver.
        if(this.receiver == null) {
            this.receiver = new NotifyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(notifyName);
            // RECEIVER_NOT_EXPORTED stops broadcasts from other apps reaching this receiver.
            this.context.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            this.lastRegisterInfo = LogHelper.callerLocation();
        }
    }

    public void unregister() {
        if(this.context != null && this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            // Clearing the receiver lets a later register build a new one; the listener stays set.
            this.receiver = null;
        }
    }

    public final class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(listener == null) return;
            String senderType = intent.getStringExtra(CC_NOTIFY_SENDER_TYPE);
            Serializable senderValue = null;
            if (CC_NOTIFY_TYPE_OF_INTEGER.equals(senderType)) {
                // A missing value reads as 0.
                senderValue = intent.getIntExtra(CC_NOTIFY_SENDER_VALUE, 0);
            } else if (CC_NOTIFY_TYPE_OF_STRING.equals(senderType)) {
                senderValue = intent.getStringExtra(CC_NOTIFY_SENDER_VALUE);
            } else if (CC_NOTIFY_TYPE_OF_APP_STATUS.equals(senderType)) {
                // valueOf throws if the name matches no constant.
                senderValue = CCApp.AppStatus.valueOf(intent.getStringExtra(CC_NOTIFY_SENDER_VALUE));
            } else if (CC_NOTIFY_TYPE_OF_STORAGE_ACCESS.equals(senderType)) {
                senderValue = intent.getSerializableExtra(CC_NOTIFY_SENDER_VALUE);
            } else if (CC_NOTIFY_TYPE_OF_DOWNLOAD_ITEM_PROGRESS_UPDATE.equals(senderType)) {
                senderValue = intent.getSerializableExtra(CC_NOTIFY_SENDER_VALUE);
            }
            // The listener is read from the outer instance at delivery, so a listener swapped in
            // by a later register gets later broadcasts.
            BroadcastNotifier.this.listener.onNotify(intent.getAction(), senderValue);
        }
    }
}
