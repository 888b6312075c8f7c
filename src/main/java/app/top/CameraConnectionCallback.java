/*
 * Reacts to the IPTC setting view closing or asking for a file. On dismiss it releases the camera
 * lock, removes the view, and then either disconnects or keeps a wireless link alive. On finish
 * and save it attaches an IntentResultHandler to FilePicker under request code 2 or 3 and
 * broadcasts a storage-permission notice carrying the same code and path.
 */
package app.top;

import android.content.Context;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.camera.connect.CameraConnector;
import app.dialog2.AppSettings;
import app.dialog2.BroadcastNotifier;
import app.exif.FilePicker;
import app.iptc.IptcData;
import app.iptc.IptcSettingView;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class CameraConnectionCallback implements IptcSettingView.CloseCallback {
    public final CCTopActivity activity;
    public final EOSCamera camera;

    public CameraConnectionCallback(CCTopActivity activity, EOSCamera camera) {
        this.activity = activity;
        this.camera = camera;
    }

    @Override
    public final void onDismiss() {
        // Only a connected camera whose all-clear unlock returns a nonzero code shows the busy
        // state.
        if (!(this.camera == null || !this.camera.connected || this.camera.unlock(EOSCamera.LockType.EOS_LOCK_TYPE_ALL_CLEAR).code == 0)) {
            this.activity.showProcessing(CCApp.getInstance().getString(R.string.str_common_busy));
            this.activity.handleCameraBusy();
        }
        if (this.activity.iptcSettingView != null) {
            // Removal is posted to the UI thread because the runnable edits the top layout's view
            // tree.
            this.activity.runOnUiThread(new RemoveIptcViewRunnable(this.activity));
        }
        AppSettings settings = AppSettings.INSTANCE;
        // For this connection type the UI is updated with false and the connector disconnects;
        // every other type updates the UI with true first.
        if (settings.isMftConnectionType()) {
            this.activity.updateConnectionUi(false);
            CameraConnector.instance.disconnect();
            return;
        }
        this.activity.updateConnectionUi(true);
        // In wireless mode the connection is kept: the connector is flagged as connecting and the
        // core is put to sleep unless it already sleeps. Any other mode falls through to
        // disconnect.
        if (settings.isWirelessConnectionMode()) {
            CameraConnector.instance.connecting = true;
            EOSCore core = EOSCore.instance;
            if (!core.deviceSleeping.get()) {
                core.setDeviceSleep(true);
                return;
            }
            return;
        }
        CameraConnector.instance.disconnect();
    }

    @Override
    public final void onFinish() {
        CCTopActivity topActivity = this.activity;
        // The path is null here; IntentResultHandler uses its stored string only for codes other
        // than 2.
        FilePicker.instance.attach(topActivity, 2, new IntentResultHandler(topActivity, 2, null));
        Context applicationContext = topActivity.getApplicationContext();
        BroadcastNotifier.sendNotify(applicationContext, "CC_NOTIFY_STORAGE_PERMISSION_RESULT", new FilePicker.ResultHolder(2, null));
    }

    @Override
    public final void onSave(String filePath) {
        CCTopActivity topActivity = this.activity;
        // The same filePath goes into the handler, where exportXmp receives it, and into the
        // broadcast's ResultHolder.
        FilePicker.instance.attach(topActivity, 3, new IntentResultHandler(topActivity, 3, filePath));
        Context applicationContext = topActivity.getApplicationContext();
        BroadcastNotifier.sendNotify(applicationContext, "CC_NOTIFY_STORAGE_PERMISSION_RESULT", new FilePicker.ResultHolder(3, filePath));
    }

    @Override
    public final void onDataLoaded(IptcData iptcData, boolean isAutoRotate) {
    }
}
