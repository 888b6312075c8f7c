/*
 * Runs the pre-checks for connecting to the server from the top screen, doing nothing while the
 * activity is paused. With a camera connected, it shows a message and stops when the camera has no
 * writable volume, or when the photo count is -1. Otherwise, if the activity can operate and the
 * camera is still connected, it shows a processing dialog and launches a session. The session's
 * result is handled by ConnectResultListener, which dismisses that dialog.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.ftp.SessionLauncher;
import app.top.ShowProcessingDialog;
import jp.co.fenrovex.ic.mft.R;

public final class TopConnectAction implements CCTopActivity.ConnectCheckCallback {
    public final CCTopActivity activity;

    public TopConnectAction(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override // CCTopActivity.ConnectCheckCallback
    public final void runConnectCheck() {
        CCTopActivity activity = this.activity;
        boolean z = activity.isPaused;
        if (!z) {
            if (CCTopActivity.isCameraConnected()) {
                EOSCore eosCore = EOSCore.INSTANCE;
                // camera is read without a null check here, relying on isCameraConnected having
                // returned true just above.
                if (!eosCore.camera.hasWritableVolume()) {
                    activity.showMessage(R.string.str_common_no_card);
                } else {
                    EOSCamera eOSCamera2 = eosCore.camera;
                    // A photo count of exactly -1 selects the public-setting message instead of
                    // connecting.
                    if (eOSCamera2 != null && eOSCamera2.connected && eOSCamera2.getPhotoCount() == -1) {
                        int i = R.string.str_common_disable_func_public_setting;
                        activity.showMessage(i);
                    } else if (activity.canOperate()) {
                        // Connection is checked again after canOperate; if it has dropped, only
                        // the connect state is refreshed.
                        if (CCTopActivity.isCameraConnected()) {
                            String string = activity.getString(R.string.str_top_check_connect_server);
                            // The dialog is posted to the UI thread before the launch call.
                            activity.runOnUiThread(new ShowProcessingDialog(activity, activity, string));
                            SessionLauncher.INSTANCE.launch(new ConnectResultListener(activity));
                        } else {
                            activity.updateConnectState();
                        }
                    }
                }
            } else {
                activity.canOperate();
            }
        }
    }
}
