/*
 * Switches the camera connection over to USB when the start-camera control is tapped. It sets core
 * option 268435461 to false, turns off camera detection, then enables USB, in that order.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.view.View;

import com.fenrovex.eos.EOSCore;

import app.camera.connect.CameraConnector;
import jp.co.fenrovex.ic.cameraconnect.app.AppSceneManager;

public final class StartCameraClickListener implements View.OnClickListener {
    public final CCTopConnectStateView stateView;

    public StartCameraClickListener(CCTopConnectStateView connectStateView) {
        stateView = connectStateView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CCTopConnectStateView.ConnectStateCallback connectStateCallback = stateView.callback;
        if (connectStateCallback != null) {
            CCTopActivity.ConnectStateHandler connectStateHandler = (CCTopActivity.ConnectStateHandler) connectStateCallback;
            // Taps are ignored while the activity is paused or unless the scene manager's current
            // scene is 2.
            if (connectStateHandler.activity.isPaused || AppSceneManager.instance.currentScene != 2) {
                return;
            }
            EOSCore.setOption(268435461, Boolean.FALSE);
            CameraConnector.disableCameraDetection();
            EOSCore.INSTANCE.setUsbEnabled(Boolean.TRUE);
        }
    }
}
