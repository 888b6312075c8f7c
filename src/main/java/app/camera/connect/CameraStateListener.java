/*
 * Turns result codes from the camera core into connection outcomes for WifiConnector's callback. A
 * code of 0 with no pending connect tears the camera down and reports 5. With a pending connect,
 * code 0 instead updates the activity's button and reports 0 or 7. Codes 128 and 268435714 end the
 * wait once the deadline has passed; otherwise, while still pending with no camera, they retry
 * connectDevice with the same address.
 */
package app.camera.connect;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.ResultCode;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class CameraStateListener implements EOSCamera.ErrorCallback {
    public final WifiConnector wifiConnector;
    public final String address;

    public CameraStateListener(WifiConnector wifiConnector, String address) {
        this.wifiConnector = wifiConnector;
        this.address = address;
    }

    @Override
    public final void onResult(ResultCode resultCode) {
        EOSCamera camera;
        // errorType may be rewritten below and is the value the final callback reports.
        int errorType = resultCode.code;
        EOSCore eos = EOSCore.instance;
        camera = eos.camera;

        switch (errorType) {
            case 0: {
                if (wifiConnector.pendingConnect == false) {
                    EOSCore.setOption(268435461, Boolean.FALSE);
                    if (camera != null) {
                        eos.disconnectCamera(camera, 0);
                    }

                    if (wifiConnector.callback != null) {
                        wifiConnector.callback.onConnectResult(5);
                    }
                    return;
                } else {
                    if (wifiConnector.callback != null) {
                        CCTopActivity activity = ((ConnectResultHandler) wifiConnector.callback).activity;
                        activity.connectionView.setInputButtonText(activity.getResources().getString(R.string.str_top_connection_tethering_mode_btn_abort));
                    }

                    EOSCore.setOption(268435461, Boolean.FALSE);
                    if ((camera != null) && camera.legacyFlag) {
                        eos.disconnectCamera(camera, 0);
                        // A legacy body (unsupported, EOSCamera.isSupported) is disconnected and
                        // reported as 7. Any other body keeps the connection and reports 0.
                        errorType = 7;
                    }
                }
                break;
            }
            case 128:
            case 268435714: {
                // 接続期限切れの場合は待機を終了する
                if (wifiConnector.deadline <= System.currentTimeMillis()) {
                    wifiConnector.pendingConnect = false;

                    if (wifiConnector.callback != null) {
                        wifiConnector.callback.onConnectResult(128);
                    }
                }

                // 待機中でカメラ未接続なら再接続を試行する
                if (wifiConnector.pendingConnect == true && camera == null) {
                    EOSCore.setOption(268435461, Boolean.TRUE);
                    eos.connectDevice(address, wifiConnector.cameraListener);
                    return;
                }
                break;
            }
            default:
                break;
        }

        // Reached for 0 with a pending connect, for a timeout that did not retry, and for any
        // other code. The callback is told only while pendingConnect is still true, so an expired
        // wait reports 128 once above and nothing here.
        if (wifiConnector.pendingConnect == true) {
            if (wifiConnector.callback != null) {
                wifiConnector.callback.onConnectResult(errorType);
            }
        }
    }
}
