/*
 * Finishes a camera-detection command. On success it stores the detected camera in the core,
 * records it at the front of a saved connection history, either resets the image-link session or
 * calls setDeviceSleep(false) depending on the camera's legacy flag, and publishes a core event.
 * On failure it clears the camera. In both cases it resets the connection state and hands the
 * result to the error callback.
 */
package com.fenrovex.eos;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.iptc.CameraCodeNames;

public final class ConnectedCameraHandler implements CommandCallback {
    public final EOSCore core;
    public final EOSCamera.ErrorCallback callback;

    public ConnectedCameraHandler(EOSCore core, EOSCamera.ErrorCallback callback) {
        this.core = core;
        this.callback = callback;
    }

    /**
     * A result code of 0 means success; the command must then be a DetectCameraCommand2, because
     * its camera is read through a cast.
     */
    @Override
    public final void onComplete(AsyncCommand2 command) {
        if (command.result.code == 0) {
            this.core.camera = ((DetectCameraCommand2) command).camera;
            if (!EOSCore.cameraEventFlag) {
                HashMap map = new HashMap<>();
                map.put("EOS_CONNECTED_CAMERA_NAME", this.core.camera.getCameraName());
                map.put("EOS_CONNECTED_CAMERA_MAC_ADDRESS", this.core.camera.macAddress);
                map.put("EOS_CONNECTED_CAMERA_NICKNAME", this.core.camera.nickName);
                // Maps compare by their entries, so reconnecting a camera with the same name, MAC
                // address and nickname moves its entry to the front instead of adding a duplicate.
                // With the cap of 20, adding a 21st entry drops the entry at index 20, which is
                // the oldest.
                if (this.core.cameraHistory.contains(map)) {
                    this.core.cameraHistory.remove(map);
                }
                this.core.cameraHistory.add(0, map);
                if (20 < this.core.cameraHistory.size()) {
                    this.core.cameraHistory.remove(20);
                }
                EOSCore eosCore = this.core;
                final ArrayList history = eosCore.cameraHistory;
                final SharedPreferences.Editor edit = eosCore.context.getSharedPreferences("AESDKSettings", 0).edit();
                int index = 0;
                for (Map entry : (ArrayList<Map>) history) {
                    // Each entry is saved as NAME<name>,MACADDRESS<mac>,NICKNAME<nickname> under
                    // the keys cameraHistory1, cameraHistory2 and so on, numbered from 1 with 1
                    // the most recent. commit writes the preferences before this method continues.
                    String connectedInfo = CameraCodeNames.newStringBuilder("NAME").append((String) entry.get("EOS_CONNECTED_CAMERA_NAME")).append(",").append("MACADDRESS").append((String) entry.get("EOS_CONNECTED_CAMERA_MAC_ADDRESS")).append(",").append("NICKNAME").append((String) entry.get("EOS_CONNECTED_CAMERA_NICKNAME")).toString();
                    StringBuilder key = CameraCodeNames.newStringBuilder("cameraHistory");
                    index++;
                    edit.putString(key.append(index).toString(), connectedInfo);
                }
                edit.commit();
            }
            EOSCore currentCore = this.core;
            EOSCamera connectedCamera = currentCore.camera;
            if (connectedCamera != null) {
                if (!connectedCamera.legacyFlag) {
                    ImageLinkController.INSTANCE.resetSession();
                } else {
                    currentCore.setDeviceSleep(false);
                }
            }
            CoreEvent event = new CoreEvent(2, this.core.camera);
            EventBus.instance.publish(CoreEvent.EventType.EOS_CORE_EVENT, this, event);
        } else {
            this.core.camera = null;
        }
        // The connection state is set back to 0 on success and on failure alike, before the
        // callback runs.
        synchronized (this) {
            this.core.connectionState = 0;
        }
        EOSCamera.ErrorCallback errorCallback = this.callback;
        if (errorCallback != null) {
            ResultCode result = command.result;
            // When a sub thread is running, the callback must run on the main thread: it is called
            // directly if already there, otherwise posted through a main-looper Handler. With no
            // sub thread it runs on the calling thread.
            if (EOSCore.isSubThreadRunning()) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    errorCallback.onResult(result);
                    return;
                } else {
                    new Handler(Looper.getMainLooper()).post(new CallbackTask(errorCallback, result));
                    return;
                }
            }
            errorCallback.onResult(result);
        }
    }
}
