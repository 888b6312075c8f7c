/*
 * A process-wide singleton that tracks which screen is in front and adjusts the camera connection
 * to match. It identifies the screen by the Activity's simple class name. CCApp's lifecycle
 * tracker feeds it onSceneEvent for each activity lifecycle step, and onAppStatusChanged when the
 * app moves between foreground and background. A change of scene runs applySceneAction. That
 * method only disconnects a connected camera; when none is connected, it does the per-scene
 * set-up, where the top scene runs updateCameraConnection to choose between USB scanning and the
 * wireless path. Until its first EventBus event arrives, the manager re-subscribes itself on each
 * scene change, and events of type 2 or 3 re-apply the current state through onAppStatusChanged.
 */
package jp.co.fenrovex.ic.cameraconnect.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.connect.CameraConnector;
import app.dialog2.AppSettings;
import app.iptc.CameraCodeNames;

import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosEventListener;
import com.fenrovex.eos.EventBus;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class AppSceneManager implements EosEventListener {

    /**
     * CCApp reaches the manager only through this static field, so the scene state below is shared
     * by the whole process.
     */
    public static AppSceneManager instance = new AppSceneManager();

    /** Whether an EOSCore event has been received. **/
    public boolean cameraEventReceived;

    /**
     * Lifecycle action codes passed in by CCApp's tracker; only STARTED and RESUMED lead to a
     * scene lookup in onSceneEvent.
     */
    public final static int SCENE_ACTION_CREATED   = 1;
    public final static int SCENE_ACTION_STARTED   = 2;
    public final static int SCENE_ACTION_RESUMED   = 3;
    public final static int SCENE_ACTION_PAUSED    = 4;
    public final static int SCENE_ACTION_STOPPED   = 5;
    public final static int SCENE_ACTION_DESTROYED = 6;

    public boolean pendingUpdate = false;

    // AppScene identifier.
    public final static int SCENE_INITIAL = 1;
    /**
     * getSceneId never returns SCENE_INITIAL; it returns 0 for unknown activities, so
     * SCENE_INITIAL only holds until the first recognised activity starts.
     */
    public final static int SCENE_TOP = 2;
    public final static int SCENE_APP_SETTING = 3;
    public final static int SCENE_VIEW = 4;
    /**
     * Last applied scene; onAppStatusChanged re-applies it on return to foreground, and while it
     * is still SCENE_INITIAL that call only disconnects a connected camera.
     */
    public int currentScene = SCENE_INITIAL;

    /**
     * Set only for activities that map to a scene; updateCameraConnection reads it to inspect the
     * top screen's USB and wireless connections.
     */
    public Activity currentActivity = null;
    public CCApp.AppStatus appStatus = CCApp.AppStatus.FOREGROUND;

    /**
     *
     * Obtain the scene ID from the Activity.
     *
     */
    public static int getSceneId(@NonNull Activity activity) {
        // Matching is by exact simple class name, so a renamed or subclassed activity maps to 0
        // and its lifecycle steps never change the scene; for example CCImageActivity gives
        // SCENE_VIEW (4) and any other class gives 0.
        int sceneId = 0;
        String activityName = activity.getClass().getSimpleName();
        if("CCTopActivity".equals(activityName)){
            // Top screen.
            sceneId = SCENE_TOP;
        } else if("CCAppSettingActivity".equals(activityName)){
            // Settings screen.
            sceneId = SCENE_APP_SETTING;
        } else if("CCImageActivity".equals(activityName)){
            // Image View.
            sceneId = SCENE_VIEW;
        }
        return(sceneId);
    }


    @Override
    public final void onEvent(@NonNull CoreEvent.EventType type, @Nullable Object sender, @NonNull CoreEvent eos) {
        // The first event of any type stops onSceneEvent from re-subscribing this listener.
        cameraEventReceived = true;
        // Types 2 and 3 both re-send the current appStatus: FOREGROUND re-applies currentScene and
        // BACKGROUND disconnects; all other types are ignored.
        switch (eos.getType()) {
            case 2:
                onAppStatusChanged(appStatus, null);
                break;
            case 3: {
                onAppStatusChanged(appStatus, null);
            }
            break;
            default:
                break;
        }
    }
    /**
     * The per-scene branch runs only when no camera is connected at the moment of the call; a
     * connected camera is just disconnected, and the scene's set-up waits for a later call.
     */
    public final void applySceneAction(final int newScene) {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if(camera != null && camera.connected) {
            // Disconnect the camera.
            CameraConnector.instance.disconnect();
        } else {
            // Operation after disconnecting from the camera.
            switch (newScene) {
                case AppSceneManager.SCENE_TOP: {
                    updateCameraConnection();
                }
                break;
                case AppSceneManager.SCENE_APP_SETTING: {
                    // The settings and image scenes both disconnect and stop detection, so no
                    // camera is picked up while either screen is in front.
                    CameraConnector.instance.disconnect();
                    // Temporarily stop scanning.
                    CameraConnector.disableCameraDetection();
                }
                break;
                case AppSceneManager.SCENE_VIEW: {
                    CameraConnector.instance.disconnect();
                    // Temporarily stop scanning.
                    CameraConnector.disableCameraDetection();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * With the USB connection type, detection is turned off if the top screen already holds a USB
     * connection; otherwise USB scanning is enabled, and the camera is then disconnected. Any
     * other type disables detection, disconnects, and sets the same option to false whether or not
     * wireless mode is on.
     */
    public final void updateCameraConnection() {
        AppSettings preferences = AppSettings.INSTANCE;
        if(preferences.isMftConnectionType()) {
            // The casts below depend on this class-name check, since currentActivity is typed only
            // as Activity.
            if (currentActivity != null && "CCTopActivity".equals(currentActivity.getClass().getSimpleName())) {
                if (((CCTopActivity) currentActivity).usbConnection != null) {
                    CameraConnector.disableCameraDetection();
                } else {
                    // Scanning USB Cameras
                    EOSCore eosCore = EOSCore.INSTANCE;
                    eosCore.setUsbEnabled(Boolean.TRUE);
                }
            } else {
                // Scanning USB Cameras
                EOSCore eosCore = EOSCore.INSTANCE;
                eosCore.setUsbEnabled(Boolean.TRUE);
            }
            CameraConnector.instance.disconnect();

        } else {
            CameraConnector.disableCameraDetection();
            CameraConnector.instance.disconnect();

            if (preferences.isWirelessConnectionMode()) {
                EOSCore.setOption(268435465, Boolean.FALSE);
                // Only in wireless mode with the top screen in front: an existing USB connection
                // ends the method here, and a missing wireless connection marks the connector as
                // connecting and puts the device to sleep once.
                if (currentActivity != null && "CCTopActivity".equals(currentActivity.getClass().getSimpleName())) {
                    if (((CCTopActivity) currentActivity).usbConnection != null) {
                        return;
                    }
                    if (((CCTopActivity) currentActivity).wirelessConnection == null) {
                        CameraConnector.instance.connecting = true;
                        if(!EOSCore.INSTANCE.deviceSleeping.get()){
                            EOSCore.INSTANCE.setDeviceSleep(true);
                        }
                    }
                }

            } else {
                EOSCore.setOption(268435465, Boolean.FALSE);
            }
        }
    }

    /**
     * Example: resuming CCAppSettingActivity while currentScene is SCENE_TOP gives newScene 3,
     * which is not 2, so applySceneAction(3) runs and currentScene becomes 3. A second resume of
     * the same activity only updates currentActivity.
     */
    public final void onSceneEvent(int action, @NonNull Activity activity) {
        int newScene = 0;
        switch (action) {
            case SCENE_ACTION_CREATED:
                break;
            case SCENE_ACTION_STARTED:
                newScene = getSceneId(activity);
                break;
            case SCENE_ACTION_RESUMED:
                newScene = getSceneId(activity);
                break;
            case SCENE_ACTION_PAUSED:
                break;
            case SCENE_ACTION_STOPPED:
                break;
            case SCENE_ACTION_DESTROYED:
                break;
            default:
                break;
        }

        // Processing when transiting to another scene.
        if(newScene != 0) {
            currentActivity = activity;
            if (currentScene != newScene) {
                String.format("================== [ Changed AppScene >>> %-15s] ==================",
                               CameraCodeNames.getSceneName(newScene));
                // Until any event has been received, and provided EOSCore is initialised, each
                // scene change drops this object's subscription and re-adds it for both event
                // types.
                if(EOSCore.INSTANCE.initialized && !cameraEventReceived){
                    EventBus.unsubscribe(this);
                    EventBus.subscribe(CoreEvent.EventType.EOS_CORE_EVENT, this);
                    EventBus.subscribe(CoreEvent.EventType.EOS_CAMERA_EVENT, this);
                }
                applySceneAction(newScene);
                Resources res = activity.getResources();
                Configuration cfg = res.getConfiguration();
                int value = cfg.smallestScreenWidthDp;
                // Assigned after applySceneAction, so during that call currentScene still holds
                // the previous scene.
                currentScene = newScene;
            }
        }
        int activityId = getSceneId(activity);
    }

    // App Status(Foreground/Background) notification callback
    public final void onAppStatusChanged(CCApp.AppStatus status, @Nullable Activity activity) {
        appStatus = status;
        if (status == CCApp.AppStatus.FOREGROUND) {
            applySceneAction(currentScene);
            if (activity != null) {
                Resources res = activity.getResources();
                Configuration cfg = res.getConfiguration();
                int value = cfg.smallestScreenWidthDp;
            }
        } else if (status == CCApp.AppStatus.BACKGROUND) {
            CameraConnector.instance.disconnect();
        }
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        // Drops the EventBus subscription when the object is garbage-collected.
        EventBus.unsubscribe(this);
    }
}
