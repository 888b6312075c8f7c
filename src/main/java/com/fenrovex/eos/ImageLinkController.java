/*
 * Singleton that drives an ImageLinkService session. The anonymous request listener keeps the
 * devices list of discovered peers and forwards content requests to listenerDelegate. A matching
 * connect request opens a camera connection through EOSCore. initialize must run while state is 1
 * and moves it to 2 on success. sendRequest blocks on lock and condition until its response
 * callback stores lastResult and signals. disconnect waits for destroy to end, then sets state
 * back to 1 and clears the devices list. Access to devices is synchronized on the list itself.
 */
package com.fenrovex.eos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class ImageLinkController {
    public static final ImageLinkController INSTANCE = new ImageLinkController();
    public static final Boolean DEBUG = CameraUtils.LOGGING_ENABLED.booleanValue();

    public interface SendCallback {
        int invoke();
    }

    /**
     * Field initializers, including service = null, run before this body, so a service built here
     * is not overwritten; if construction throws RuntimeException the field stays null and every
     * entry point checks for it.
     */
    public ImageLinkController() {
        try {
            this.service = new ImageLinkService();
        } catch (RuntimeException e) {
            this.service = null;
        }
    }

    public ImageLinkService service = null;
    public Context context = null;
    public String[] appInfo = null;
    /**
     * Session state: 1 before initialize and after disconnect or a successful reset, 2 after a
     * successful initialize, 4 after a connect request leads to a successful camera connection.
     */
    public int state = 1;
    /**
     * Peers reported as appeared and not yet reported as gone; each target id is added only when
     * no entry with that id is found.
     */
    public final LinkedList<ImageLinkService.PeerDeviceInformation> devices = new LinkedList<>();
    /**
     * One shared list that getDetectedCameras clears and refills on each call and returns to the
     * caller.
     */
    public ArrayList deviceList = new ArrayList();
    /**
     * Receives the content-related requests; while null those requests return null or do nothing.
     */
    public ImageLinkService.RequestListener listenerDelegate = null;
    /**
     * Written by the response callback in sendRequest while it holds lock, then read and reset to
     * 0 by the waiting sender.
     */
    public int lastResult = 0;
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition condition = this.lock.newCondition();
    /**
     * Listener passed to the service in initialize; it handles device discovery itself and
     * forwards the other callbacks to listenerDelegate.
     */
    public ImageLinkService.RequestListener imageLinkListener = new ImageLinkService.RequestListener() {
        @Override
        public Object getObjectReceiveCapability() {
            ImageLinkService.RequestListener delegate = ImageLinkController.this.listenerDelegate;
            if (delegate != null) {
                return delegate.getObjectReceiveCapability();
            }
            return null;
        }

        @Override
        public void notifyDeviceAppeared(ImageLinkService.PeerDeviceInformation peerDeviceInformation) {
            if (ImageLinkController.DEBUG) {
                Objects.toString(peerDeviceInformation);
            }
            if (peerDeviceInformation == null) {
                return;
            }
            // The device is added, and the main-thread event posted, only when
            // findDeviceByTargetId returns null for this target id.
            if (ImageLinkController.this.findDeviceByTargetId(peerDeviceInformation.getTargetID()) == null) {
                synchronized (ImageLinkController.this.devices) {
                    ImageLinkController.this.devices.add(peerDeviceInformation);
                }
                // The appearance event is posted to the main looper, not published on the
                // service's calling thread.
                new Handler(Looper.getMainLooper()).post(new DeviceAppearedPoster());
            }
            if (ImageLinkController.DEBUG) {
                peerDeviceInformation.getIPAdress();
            }
            if (ImageLinkController.DEBUG) {
                peerDeviceInformation.getHostName();
            }
            if (ImageLinkController.DEBUG) {
                peerDeviceInformation.getTargetID();
            }
        }

        @Override
        public void notifyDeviceDisappeared(String str) {
            ImageLinkController.DEBUG.booleanValue();
            if (str == null) {
                return;
            }
            // A disappearance for an unknown target id changes nothing.
            ImageLinkService.PeerDeviceInformation information = ImageLinkController.this.findDeviceByTargetId(str);
            if (information != null) {
                synchronized (ImageLinkController.this.devices) {
                    ImageLinkController.this.devices.remove(information);
                }
                // The current core camera is cast to ImageLinkCamera; it is disconnected only when
                // its target id equals the vanished id.
                ImageLinkCamera imageLinkCamera = (ImageLinkCamera) EOSCore.INSTANCE.camera;
                if (imageLinkCamera != null) {
                    String targetId = readTargetId(imageLinkCamera);
                    // readTargetId is called a second time here, so the comparison uses a fresh
                    // read rather than targetId.
                    if (targetId != null && readTargetId(imageLinkCamera).equals(str)) {
                        imageLinkCamera.disconnect();
                    }
                }
            }
        }

        @Override
        public void notifyRecvConnectRequest(String str) {
            Boolean bool = ImageLinkController.DEBUG;
            bool.booleanValue();
            ImageLinkService.PeerDeviceInformation information = ImageLinkController.this.findDeviceByTargetId(str);
            if (information != null) {
                if (ImageLinkController.DEBUG) {
                    information.getTargetID();
                    information.getModelName();
                    information.getHostName();
                    information.getVendorName();
                    information.getServiceType();
                    information.getServiceType();
                    information.getServiceVersion();
                    information.getIPAdress();
                    information.getVenderExtentionVersion();
                }
                // The connection is attempted only while EOSCore.cameraEventFlag is false, and
                // only for a peer already in devices.
                if (!EOSCore.cameraEventFlag) {
                    bool.booleanValue();
                    // The device key is the target id with an "iml:" prefix, for example target
                    // "X1" connects as "iml:X1".
                    EOSCore.INSTANCE.connectDevice("iml:" + information.getTargetID(), new EOSCamera.ErrorCallback() {
                        @Override
                        public void onResult(ResultCode errorCode) {
                            if (ImageLinkController.DEBUG) {
                                int code = errorCode.code;
                            }
                            // Only a zero result code moves the session to state 4; failures leave
                            // state as it was.
                            if (errorCode.code == 0) {
                                ImageLinkController.this.state = 4;
                            }
                        }
                    });
                }
            }
        }

        @Override
        public Object notifyRecvExtActReq(ImageLinkService.ExtensionalActionIn extensionalActionIn) {
            if (ImageLinkController.DEBUG) {
                extensionalActionIn.getResourceName();
                extensionalActionIn.getRequestKind();
            }
            ImageLinkService.RequestListener delegate = ImageLinkController.this.listenerDelegate;
            if (delegate != null) {
                return delegate.notifyRecvExtActReq(extensionalActionIn);
            }
            return null;
        }

        @Override
        public void notifyRespResPacketEnd() {
            ImageLinkService.RequestListener delegate = ImageLinkController.this.listenerDelegate;
            if (delegate != null) {
                delegate.notifyRespResPacketEnd();
            }
        }

        @Override
        public void notifyRespResPacketStart() {
            ImageLinkService.RequestListener delegate = ImageLinkController.this.listenerDelegate;
            if (delegate != null) {
                delegate.notifyRespResPacketStart();
            }
        }

        @Override
        public Object setMovieExtProperty(ImageLinkService.RequestMovieExtProperty requestMovieExtProperty) {
            if (ImageLinkController.DEBUG) {
                requestMovieExtProperty.getObjectIDType().getObjectID();
                requestMovieExtProperty.getObjectIDType().getObjectType();
                requestMovieExtProperty.getFileVersion();
                requestMovieExtProperty.getPlayTime();
            }
            ImageLinkService.RequestListener delegate = ImageLinkController.this.listenerDelegate;
            if (delegate != null) {
                return delegate.setMovieExtProperty(requestMovieExtProperty);
            }
            return null;
        }

        @Override
        public Object setObjectData(ImageLinkService.SendObjectData sendObjectData) {
            Object obj = null;
            if (ImageLinkController.DEBUG) {
                sendObjectData.getTotalSize();
                int length = sendObjectData.getObjectData().length;
                sendObjectData.getOffset();
                sendObjectData.getObjStatus();
            }
            ImageLinkService.RequestListener delegate = ImageLinkController.this.listenerDelegate;
            if (delegate != null) {
                // Exceptions from the delegate are printed and the method returns null, so no
                // exception reaches the service.
                try {
                    obj = delegate.setObjectData(sendObjectData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return obj;
        }

        @Override
        public Object setSendObjectInformation(ImageLinkService.SendObjectInformation sendObjectInformation) {
            Object obj = null;
            if (ImageLinkController.DEBUG) {
                sendObjectInformation.getObjectIDType().getObjectID();
                sendObjectInformation.getObjectIDType().getObjectType();
                sendObjectInformation.getResolution().getWidth();
                sendObjectInformation.getResolution().getHeight();
                sendObjectInformation.getSendObjectNumber();
                sendObjectInformation.getSendObjectIndex();
            }
            ImageLinkService.RequestListener delegate = ImageLinkController.this.listenerDelegate;
            if (delegate != null) {
                // Exceptions from the delegate are discarded without logging and null is returned.
                try {
                    obj = delegate.setSendObjectInformation(sendObjectInformation);
                } catch (Exception e) {
                }
            }
            return obj;
        }

        @Override
        public Object setUsecaseStatus(ImageLinkService.UsecaseInformation usecaseInformation) {
            if (ImageLinkController.DEBUG) {
                usecaseInformation.getName();
                usecaseInformation.getVersion().getMajorVersion();
                usecaseInformation.getVersion().getMinorVersion();
                usecaseInformation.getStatus();
            }
            ImageLinkService.RequestListener delegate = ImageLinkController.this.listenerDelegate;
            if (delegate != null) {
                return delegate.setUsecaseStatus(usecaseInformation);
            }
            return null;
        }
    };

    // The camera's target id is read while holding a lock on the id string itself.
    private static String readTargetId(ImageLinkCamera camera) {
        String current = camera.targetId;
        // A null id returns null without taking any lock, since there is no object to lock on.
        if (current == null) {
            return null;
        }
        synchronized (current) {
            return camera.targetId;
        }
    }

    public final void disconnect() {
        boolean logging = CameraUtils.LOGGING_ENABLED.booleanValue();
        DestroyEndCallback destroyEndCallback = new DestroyEndCallback();
        // Without a service, the wait is skipped but state and the device list are still reset.
        if (this.service != null) {
            this.lock.lock();
            try {
                DEBUG.booleanValue();
                // Waits until the destroy-end notification signals the condition.
                if (this.service.b(new LockedDestroyEndListener(this, destroyEndCallback)) == 0) {
                    // The wait happens only when service.b returns 0; any other return skips
                    // straight to the reset below.
                    this.condition.await();
                }
            } catch (Exception e) {
            } finally {
                boolean logging2 = CameraUtils.LOGGING_ENABLED.booleanValue();
                this.lock.unlock();
            }
        }
        this.state = 1;
        if (this.devices != null) {
            synchronized (this.devices) {
                this.devices.clear();
            }
        }
        boolean logging3 = CameraUtils.LOGGING_ENABLED.booleanValue();
    }

    /**
     * Builds one map per known peer under the devices lock; the returned list is the shared
     * deviceList, so the next call changes its contents.
     */
    public final ArrayList getDetectedCameras() {
        synchronized (this.devices) {
            this.deviceList.clear();
            Iterator<ImageLinkService.PeerDeviceInformation> it = this.devices.iterator();
            while (it.hasNext()) {
                ImageLinkService.PeerDeviceInformation next = it.next();
                HashMap hashMap = new HashMap();
                // The model name is split on "/" and the second part is used if present:
                // "Vendor/Model" gives "Model", "A/B/C" gives "B", and a name without "/" is used
                // whole.
                String[] split = next.getModelName().split("/", 0);
                if (1 < split.length) {
                    hashMap.put("EOS_DETECT_CAMERA_NAME", split[1]);
                } else {
                    hashMap.put("EOS_DETECT_CAMERA_NAME", next.getModelName());
                }
                // The target id fills both the MAC-address key and the UUID key.
                hashMap.put("EOS_DETECT_CAMERA_MAC_ADDRESS", next.getTargetID());
                hashMap.put("EOS_DETECT_CAMERA_IP_ADDRESS", next.getIPAdress());
                hashMap.put("EOS_DETECT_CAMERA_NICK_NAME", next.getHostName());
                hashMap.put("EOS_DETECT_CAMERA_UUID", next.getTargetID());
                hashMap.put("EOS_DETECT_CAMERA_IMAGE_LINK", true);
                this.deviceList.add(hashMap);
            }
        }
        return this.deviceList;
    }

    /**
     * Returns -1 when state is not 1 or the address check fails, -3 without a service, and
     * otherwise the service's initialize result, with -1 if that call throws.
     */
    public final int initialize(Context context) {
        int result;
        this.context = context;
        int status = -1;
        if (this.state == 1) {
            boolean logging = CameraUtils.LOGGING_ENABLED.booleanValue();
            // result is set on each path below: -3 without a service, otherwise status.
            if (this.service == null) {
                result = -3;
            } else {
                CameraUtils.loadNetworkAddresses(this.context);
                this.appInfo = CameraUtils.addresses;
                String[] addresses = this.appInfo;
                // Needs a non-empty address array with a non-null second entry; otherwise status
                // stays -1.
                if (!(addresses.length == 0 || addresses[1] == null)) {
                    String platform = Build.VERSION.RELEASE + "/" + Build.MODEL;
                    String deviceName = "Android " + platform;
                    // Names longer than 29 bytes keep their first 27 bytes plus "~": release "14"
                    // and model "ABCDEFGHIJKLMNOPQRSTUVWXYZ" give "Android 14/ABCDEFGHIJKLMNOP~".
                    if (deviceName.getBytes().length > 29) {
                        deviceName = new String(deviceName.getBytes(), 0, 27) + "~";
                    }
                    String nickName = CameraUtils.getNickName(this.context);
                    // Only an empty stored nickname triggers the fallback below, which may save a
                    // name built from the device model.
                    if ("".equals(nickName)) {
                        Context prefsContext = this.context;
                        String storedName = CameraUtils.getNickName(prefsContext);
                        // A stored name is valid when it is all ASCII, not empty and starts with a
                        // letter or digit; an empty name always fails this check.
                        boolean valid = storedName.matches("\\p{ASCII}*") && (!TextUtils.isEmpty(storedName) && storedName.substring(0, 1).matches("^[a-zA-Z0-9]+$"));
                        if (!valid) {
                            // An empty or non-ASCII model becomes "?"; otherwise a leading
                            // non-alphanumeric character is replaced by "?", so "_Tab X" becomes
                            // "?Tab X".
                            String model = Build.MODEL;
                            if (TextUtils.isEmpty(model) || !model.matches("\\p{ASCII}*")) {
                                model = "?";
                            } else {
                                boolean startsAlphanumeric = !TextUtils.isEmpty(model) && model.substring(0, 1).matches("^[a-zA-Z0-9]+$");
                                if (!startsAlphanumeric) {
                                    model = "?" + model.substring(1);
                                }
                                // Cut to 16 characters: "Model-Alpha-Beta-Gamma" becomes
                                // "Model-Alpha-Beta".
                                if (model.length() > 16) {
                                    model = model.substring(0, 16);
                                }
                            }
                            // The name is saved under "NickName" with a synchronous commit, so the
                            // getNickName call after this block reads the new value.
                            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(prefsContext).edit();
                            edit.putString("NickName", model);
                            edit.commit();
                        }
                        nickName = CameraUtils.getNickName(this.context);
                    }
                    String address = this.appInfo[1];
                    Boolean bool = DEBUG;
                    bool.booleanValue();
                    bool.booleanValue();
                    bool.booleanValue();
                    bool.booleanValue();
                    ImageLinkService.ApplicationParameter applicationParameter = new ImageLinkService.ApplicationParameter(deviceName, nickName, address, "1-1502.0.0.0");
                    ImageLinkService.ExtensionalAction[] extensionalActions = {new ImageLinkService.ExtensionalAction("CapabilityInfo", 16), new ImageLinkService.ExtensionalAction("ObjParsingExifHeaderList", 1), new ImageLinkService.ExtensionalAction("ConnectionStatus", 1), new ImageLinkService.ExtensionalAction("CameraInfo", 16), new ImageLinkService.ExtensionalAction("NFCData", 16)};
                    // The count 5 matches the five actions in the array above.
                    ImageLinkService.ExtensionalActionList extensionalActionList = new ImageLinkService.ExtensionalActionList(1, 0, 5, extensionalActions);
                    this.lock.lock();
                    int initResult = 0;
                    try {
                        DEBUG.booleanValue();
                        // The service call is made while holding lock, so it cannot run while a
                        // sendRequest or disconnect holds it; an exception here counts as -1.
                        initResult = this.service.a(this.imageLinkListener, applicationParameter, extensionalActionList);
                        bool.booleanValue();
                    } catch (Exception e) {
                        initResult = -1;
                    } finally {
                        this.lock.unlock();
                    }
                    status = initResult;
                }
                result = status;
            }
            // Only a zero result moves the session to state 2; any failure leaves state 1 so
            // initialize can be called again.
            if (result == 0) {
                this.state = 2;
            }
            boolean logging2 = CameraUtils.LOGGING_ENABLED.booleanValue();
            return result;
        }
        return -1;
    }

    /**
     * Sends request i and blocks until its response arrives. Returns -3 without a service, the
     * send code if it is nonzero, -1 on an exception, and otherwise the response result.
     * sendCallback runs after sending and before the wait.
     */
    public final int sendRequest(int i, Object obj, final ImageLinkService.ResponseListener responseListener, SendCallback sendCallback) {
        if (this.service == null) {
            return -3;
        }
        // lock is held from before the send until await, so a response callback on another thread
        // cannot signal until this thread is waiting.
        this.lock.lock();
        int result = 0;
        try {
            Boolean bool = DEBUG;
            bool.booleanValue();
            result = this.service.c(i, obj, new ImageLinkService.ResponseListener() {
                @Override
                public final int onResponse(int code, Object data) {
                    // Taking lock here waits until the sender has entered await, which releases
                    // it.
                    ImageLinkController.this.lock.lock();
                    CameraUtils.LOGGING_ENABLED.booleanValue();
                    if (responseListener != null) {
                        try {
                            // A given listener's return value becomes the result; an exception in
                            // it leaves lastResult unchanged, and the condition is still
                            // signalled.
                            ImageLinkController.this.lastResult = responseListener.onResponse(code, data);
                        } catch (Exception e) {
                        }
                    } else {
                        ImageLinkController.this.lastResult = code;
                    }
                    ImageLinkController.this.condition.signal();
                    ImageLinkController.this.lock.unlock();
                    return code;
                }
            });
            if (sendCallback != null) {
                sendCallback.invoke();
            }
            // Only a zero send code means a response will follow, so nonzero codes return at once
            // without waiting.
            if (result == 0) {
                this.condition.await();
                result = this.lastResult;
                // Resetting to 0 keeps this response's result from carrying over to the next
                // request.
                this.lastResult = 0;
            }
            bool.booleanValue();
        } catch (Exception e) {
            result = -1;
        } finally {
            this.lock.unlock();
        }
        return result;
    }

    /**
     * Sends request 240 without waiting for its response and returns the send code; it returns 0
     * without a service and after an exception.
     */
    public final int sendStatusRequest() {
        int i = 0;
        if (this.service == null) {
            return 0;
        }
        try {
            DEBUG.booleanValue();
            i = this.service.c(240, null, new PassThroughResponseListener());
            DEBUG.booleanValue();
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Compares the given id with each peer's target id and returns the last match, or null for a
     * null id or no match.
     */
    public final ImageLinkService.PeerDeviceInformation findDeviceByTargetId(String str) {
        DEBUG.booleanValue();
        ImageLinkService.PeerDeviceInformation peerDeviceInformation = null;
        if (str != null) {
            synchronized (this.devices) {
                Iterator<ImageLinkService.PeerDeviceInformation> it = this.devices.iterator();
                while (it.hasNext()) {
                    ImageLinkService.PeerDeviceInformation next = it.next();
                    if (str.equals(next.getTargetID())) {
                        peerDeviceInformation = next;
                    }
                }
            }
        }
        return peerDeviceInformation;
    }

    /**
     * Skipped while state is 2 or without a service. Otherwise waits 300 ms and sends request 5,
     * blocking through sendRequest; a zero result sets state back to 1.
     */
    public final void resetSession() {
        if (this.state == 2 || this.service == null) {
            return;
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DEBUG.booleanValue();
        if (sendRequest(5, null, new ImageLinkResponseAdapter(), null) == 0) {
            this.state = 1;
        }
        DEBUG.booleanValue();
    }
}
