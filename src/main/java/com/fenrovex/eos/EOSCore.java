/*
 * Singleton core that starts and stops the camera SDK, tracks discovered and connected cameras and
 * routes connection requests onto CommandQueue. init sets up persisted state (initiator GUID,
 * camera history), the SDK with its callbacks, the command queue and live-view thread, the Wi-Fi
 * and USB listeners and ImageLinkController, and then schedules the event poll. terminate undoes
 * these steps and acts only after a successful init. Static options written by setOption are read
 * later: the sub-thread flag picks the looper for CoreHandler, and the wireless, SDK and event
 * options are copied into each detect command by connectDevice. Network changes, device sleep and
 * USB attach all lead to queued DetectorTask runs or to connectDevice, and discovery results go
 * out through EventBus as CoreEvent type 1. init, terminate, setOption and the other try-wrapped
 * methods keep SDK errors in a local result code instead of throwing.
 */
package com.fenrovex.eos;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public class EOSCore {
    /**
     * Receives SDK camera-request messages on the looper chosen when it is built, and handles only
     * message code 49409. For that code, obj carries a camera handle; a nonzero arg2 disconnects
     * the current camera when its handle matches, and a zero arg2 hands the handle to
     * retryDisconnect. The core is held through a WeakReference, so pending messages do not keep
     * it reachable.
     */
    public static final class CoreHandler extends Handler {
        public WeakReference<EOSCore> coreRef;

        public CoreHandler(EOSCore eOSCore) {
            // The looper is fixed here, so turning the sub-thread option on after init does not
            // move an existing handler.
            super(EOSCore.getCallbackLooper());
            this.coreRef = new WeakReference<>(eOSCore);
        }

        @Override
        public final void handleMessage(Message message) {
            if (message.what == 49409) {
                long longValue = ((Long) message.obj).longValue();
                // A zero handle is ignored.
                if (longValue != 0) {
                    EOSCore eOSCore = this.coreRef.get();
                    if (message.arg2 != 0) {
                        if (eOSCore.camera != null && eOSCore.camera.cameraHandle == longValue) {
                            eOSCore.camera.disconnect();
                        }
                    } else {
                        EOSCore.retryDisconnect(eOSCore, longValue);
                    }
                }
            }
        }
    }

    /**
     * INSTANCE and instance are the same object. setOption's log ids read INSTANCE.context, so
     * they need init to have run first.
     */
    public static final EOSCore INSTANCE = new EOSCore();
    public static final EOSCore instance = INSTANCE;
    /**
     * Process-wide options written by setOption; terminate does not reset them, so they still
     * apply to later connects.
     */
    public static int sdkOption = 0;
    public static int wirelessMode = 0;
    public static boolean cameraEventFlag = false;
    public static ImageLinkService.ConnDevInfo connDevInfo = null;
    public static boolean optionT = false;
    public static boolean optionU = false;
    public static boolean subThreadEnabled = false;
    public static HandlerThread subHandlerThread = null;
    public static boolean keepSdkCamera = false;
    public AtomicBoolean busy = new AtomicBoolean(false);
    public EOSCamera camera;
    /**
     * Previously connected cameras, reloaded from preferences by each init; each map holds
     * whichever of the name, MAC address and nickname keys were stored.
     */
    public ArrayList<HashMap<String, Object>> cameraHistory = new ArrayList<>();
    /**
     * Created by init and rebuilt by getCameraList; terminate clears it and sets it to null only
     * when it holds entries.
     */
    public ArrayList<HashMap<String, Object>> cameraList;
    public Context context;
    /**
     * 0 after init; connectDevice sets it to 1 under the object lock and refuses to start another
     * connect while it is 1.
     */
    public int connectionState = 0;
    /**
     * Written by setDeviceSleep just before it queues a DetectorTask.
     */
    public AtomicBoolean deviceSleeping = new AtomicBoolean(false);
    /**
     * Passed to every detect command that connectDevice builds; it starts as the build model and
     * setNickName replaces it.
     */
    public String deviceModel = Build.MODEL;
    /**
     * Loaded or created by init and compared with each UPnP camera's initiator UUID to decide
     * whether pairing is needed.
     */
    public String initiatorGuid = null;
    public boolean initialized = false;
    public CoreHandler l_EOSCoreHandler;
    public NetworkReceiver networkReceiver = new NetworkReceiver();
    public EventPollTask pollTask;
    /**
     * Mirrors EOSUSBAdapter.attachEventsEnabled; setUsbEnabled acts only when the value changes.
     */
    public boolean usbEnabled = false;

    /**
     * Registered by init for Wi-Fi connection and Wi-Fi state broadcasts. Each broadcast updates a
     * flag and, while core is set, queues a DetectorTask so detection runs again. terminate sets
     * core to null before unregistering, so a late broadcast only updates the flags.
     */
    public static final class NetworkReceiver extends BroadcastReceiver {
        public EOSCore core = null;
        public boolean networkConnected = false;
        public boolean wifiEnabled = false;

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("android.net.wifi.STATE_CHANGE")) {
                // The networkInfo extra carries a NetworkInfo, and only its connected state is
                // kept.
                this.networkConnected = ((NetworkInfo) intent.getParcelableExtra("networkInfo")).isConnected();
                if (this.core != null) {
                    CommandQueue.INSTANCE.enqueue(new AsyncCommand2(new DetectorTask(this.core)));
                }
            } else if (action.equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")) {
                // Wi-Fi state 3 is WifiManager.WIFI_STATE_ENABLED; a missing extra falls back to
                // 1, the disabled state, so wifiEnabled becomes false.
                this.wifiEnabled = intent.getIntExtra("wifi_state", 1) == 3;
                if (this.core != null) {
                    CommandQueue.INSTANCE.enqueue(new AsyncCommand2(new DetectorTask(this.core)));
                }
            }
        }
    }

    /**
     * Asks the SDK about handle j only while it still belongs to the current camera; when the SDK
     * answers -1 a CoreTask is posted 100 ms later. A cleared camera or a different handle posts
     * nothing.
     */
    public static void retryDisconnect(EOSCore eOSCore, long j) {
        // the camera still has pending events, so check again shortly
        if (eOSCore.camera != null && eOSCore.camera.cameraHandle == j && SDK.EdsGetPtpCameraEvent(j, 0) == -1) {
            // new Handler() binds to the current thread's looper, so this must run on a looper
            // thread such as the CoreHandler thread that calls it.
            new Handler().postDelayed(new CoreTask(eOSCore, j), 100);
        }
    }

    /**
     * Converts a textual UUID to its 16 raw bytes, most significant half first and big-endian; for
     * example 12345678-9abc-def0-1234-56789abcdef0 becomes 12 34 56 78 9a bc de f0 12 34 56 78 9a
     * bc de f0. A malformed string makes UUID.fromString throw IllegalArgumentException.
     */
    public static byte[] uuidToBytes(String str) {
        UUID fromString = UUID.fromString(str);
        ByteBuffer wrap = ByteBuffer.wrap(new byte[16]);
        wrap.putLong(fromString.getMostSignificantBits());
        wrap.putLong(fromString.getLeastSignificantBits());
        return wrap.array();
    }

    /**
     * Returns the sub-thread looper when that option is on and its thread exists, otherwise the
     * main looper; a handler reads it once, when it is built.
     */
    public static Looper getCallbackLooper() {
        if (subThreadEnabled && subHandlerThread != null) {
            return subHandlerThread.getLooper();
        }
        return Looper.getMainLooper();
    }

    /**
     * Looks up a model ID for an ID of the kind stored in UPnPDeviceInfo.mUsbId, returning 0 when
     * the SDK leaves the container empty.
     */
    public static int getModelId(int i) {
        SDK.ObjectContainer objectContainer = new SDK.ObjectContainer();
        SDK.EdsGetDeviceModelID(i, objectContainer);
        return objectContainer.get() != null ? objectContainer.getInt() : 0;
    }

    /**
     * Static detect callback that the SDK finds through the class path and method name registered
     * in init, so renaming or moving it breaks detection. It publishes a freshly built camera list
     * for the core passed back as obj, then releases SDK reference i.
     */
    public static void handleCameraDetect(int i, boolean z, Object obj) {
        EOSCore eOSCore = (EOSCore) obj;
        EventBus.instance.publish(CoreEvent.EventType.EOS_CORE_EVENT, obj, new CoreEvent(1, eOSCore.getCameraList()));
        SDK.EdsRelease(i);
    }

    /**
     * Compares a GUID string with a camera-reported initiator UUID in textual form. The bytes
     * count as text only when their first dash is at index 8, as in the 8-4-4-4-12 layout. In that
     * case only the first 16 characters are compared, for example 12345678-9abc-de. Any other
     * layout returns false and leaves the binary comparison to the caller.
     */
    public static boolean matchesUuid(String str, byte[] bArr) {
        String str2 = new String(bArr);
        boolean z = false;
        if (str2.indexOf("-") == 8) {
            byte[] bytes = str.getBytes();
            int i = 0;
            z = true;
            while (z && i < 16) {
                z = bytes[i] == bArr[i];
                i++;
            }
        }
        return z;
    }

    /**
     * Writes a string to the SDK user log. A null string becomes error 268435457, and neither that
     * nor any other failure reaches the caller.
     */
    public static void outputUserLog(String str) {
        ResultCode no_error = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(str == null, new ResultCode(1, 268435457));
            SDK.OutputUserLog(str);
        } catch (SdkException e) {
            no_error = e.error;
        } catch (Exception unused) {
            ResultCode resultCode = ResultCode.NO_ERROR;
        }
    }

    /**
     * Applies one SDK option chosen by its numeric id. Some ids pass the value to the SDK, the
     * connection-related ones also keep it in a static field for connectDevice, and the rest only
     * set a static field. Most ids ignore a null value, while 268435456 and 268435458 turn null
     * into an error. Every failure is caught here.
     */
    public static void setOption(int i, Serializable serializable) {
        ResultCode resultCode = ResultCode.NO_ERROR;
        String path;
        try {
            resultCode = ResultCode.NO_ERROR;
            switch (i) {
                case 268435456:
                    SdkException.throwIf(serializable == null, new ResultCode(1, 268435457));
                    // Logging is configured only when LOG_OUTPUT_ON_OFF is 1. Any other value
                    // changes nothing, and a missing key throws on unboxing and is caught.
                    if (((Integer) ((HashMap) serializable).get("LOG_OUTPUT_ON_OFF")).intValue() == 1) {
                        SDK.LogOutput logOutput = new SDK.LogOutput();
                        // Keys that are absent keep the LogOutput defaults.
                        if (((HashMap) serializable).get("LOG_OUTPUT_FORMAT") != null) {
                            logOutput.mFormat = (Integer) ((HashMap) serializable).get("LOG_OUTPUT_FORMAT");
                        }
                        if (((HashMap) serializable).get("LOG_OUTPUT_DIRECTION") != null) {
                            logOutput.mDirection = (Integer) ((HashMap) serializable).get("LOG_OUTPUT_DIRECTION");
                        }
                        if (((HashMap) serializable).get("LOG_OUTPUT_INIT") != null) {
                            logOutput.mInit = (Integer) ((HashMap) serializable).get("LOG_OUTPUT_INIT");
                        }
                        if (((HashMap) serializable).get("LOG_OUTPUT_LIVE_VIEW") != null) {
                            logOutput.mLiveView = (Integer) ((HashMap) serializable).get("LOG_OUTPUT_LIVE_VIEW");
                        }
                        // Direction 1 sends output to aesdklog.txt in the app cache directory, the
                        // same file the delete and copy ids use, and its parent directory is
                        // created first.
                        if (logOutput.mDirection == 1) {
                            logOutput.mLogFilePath = INSTANCE.context.getCacheDir().getPath() + "/aesdklog.txt";
                            File logFile = new File(logOutput.mLogFilePath);
                            if (!logFile.exists()) {
                                logFile.getParentFile().mkdirs();
                            }
                        }
                        SdkException.checkResult(SDK.SetLogDestination(logOutput));
                    }
                    return;
                case 268435457:
                    // Deletes the log file, failing with code 34 when it does not exist.
                    path = INSTANCE.context.getCacheDir().getPath();
                    path = path + "/aesdklog.txt";
                    File file = new File(path);
                    SdkException.throwIf(!file.exists(), new ResultCode(1, 34));
                    SdkException.checkResult(SDK.DeleteLogFile(file.getPath()));
                    return;
                case 268435458:
                    SdkException.throwIf(serializable == null, new ResultCode(1, 268435457));
                    path = INSTANCE.context.getCacheDir().getPath();
                    path = path + "/aesdklog.txt";
                    File file2 = new File(path);
                    SdkException.throwIf(!file2.exists(), new ResultCode(1, 34));
                    // The value is the destination path. The log is copied there with transferTo
                    // from offset 0 for the source's size, and FileOutputStream replaces any
                    // existing file.
                    path = (String) serializable;
                    File file3 = new File(path);
                    if (!file3.exists()) {
                        file3.getParentFile().mkdirs();
                    }
                    FileChannel fileChannel = null;
                    FileChannel fileChannel2 = null;
                    try {
                        fileChannel = new FileInputStream(file2).getChannel();
                        fileChannel2 = new FileOutputStream(file3).getChannel();
                        fileChannel.transferTo(0, fileChannel.size(), fileChannel2);
                        // Both channels are closed on every path. Open and copy failures end the
                        // option quietly, and any other Throwable is rethrown after closing.
                        if (fileChannel != null) {
                            try {
                                fileChannel.close();
                            } catch (IOException e) {
                            }
                        }
                        if (fileChannel2 != null) {
                            fileChannel2.close();
                            return;
                        }
                        return;
                    } catch (FileNotFoundException e2) {
                        if (fileChannel != null) {
                            try {
                                fileChannel.close();
                            } catch (IOException e3) {
                            }
                        }
                        if (fileChannel2 != null) {
                            try {
                                fileChannel2.close();
                            } catch (IOException e3) {
                            }
                        }
                        return;
                    } catch (IOException e4) {
                        if (fileChannel != null) {
                            try {
                                fileChannel.close();
                            } catch (IOException e5) {
                            }
                        }
                        if (fileChannel2 != null) {
                            try {
                                fileChannel2.close();
                            } catch (IOException e5) {
                            }
                        }
                        return;
                    } catch (Throwable th) {
                        if (fileChannel != null) {
                            try {
                                fileChannel.close();
                            } catch (IOException e6) {
                            }
                        }
                        if (fileChannel2 != null) {
                            try {
                                fileChannel2.close();
                            } catch (IOException e6) {
                            }
                        }
                        throw th;
                    }
                case 268435459:
                    if (serializable != null) {
                        SdkException.checkResult(SDK.EdsSetOption(0, ((Integer) serializable).intValue(), null));
                        // sdkOption is assigned after checkResult; connectDevice copies it into
                        // skipCheck.
                        sdkOption = ((Integer) serializable).intValue();
                    }
                    return;
                case 268435460:
                    if (serializable != null) {
                        SdkException.checkResult(SDK.EdsWirelessConnectMode(((Integer) serializable).intValue()));
                        // connectDevice copies this into deviceMode.
                        wirelessMode = ((Integer) serializable).intValue();
                    }
                    return;
                case 268435461:
                    if (serializable != null) {
                        // connectDevice copies this into directConnect.
                        cameraEventFlag = ((Boolean) serializable).booleanValue();
                        return;
                    }
                    return;
                case 268435462:
                    if (serializable != null) {
                        SdkException.checkResult(SDK.EdsSetOption(1, ((Integer) serializable).intValue(), null));
                        return;
                    }
                    return;
                case 268435463:
                    if (serializable != null) {
                        SdkException.checkResult(SDK.EdsSetOption(2, ((Integer) serializable).intValue(), null));
                        return;
                    }
                    return;
                case 268435464:
                    if (serializable != null) {
                        connDevInfo = (ImageLinkService.ConnDevInfo) serializable;
                        return;
                    }
                    return;
                case 268435465:
                    if (serializable != null) {
                        optionT = ((Boolean) serializable).booleanValue();
                        return;
                    }
                    return;
                case 268435466:
                    if (serializable != null) {
                        optionU = ((Boolean) serializable).booleanValue();
                        return;
                    }
                    return;
                case 268435467:
                    if (serializable != null) {
                        // The HandlerThread is created and started only once. Turning the option
                        // off later leaves it running, but getCallbackLooper then returns the main
                        // looper, and only handlers built after the change see the difference.
                        subThreadEnabled = ((Boolean) serializable).booleanValue();
                        if (subThreadEnabled && subHandlerThread == null) {
                            subHandlerThread = new HandlerThread("SubHandlerThread");
                            subHandlerThread.start();
                            return;
                        }
                        return;
                    }
                    return;
                case 268435469:
                    // terminate reads this to decide whether cache directories are deleted. Unlike
                    // the other flags, a null value throws on unboxing and is caught, leaving the
                    // flag unchanged.
                    keepSdkCamera = ((Boolean) serializable).booleanValue();
                    return;
                case 268470569:
                    // Turns debug mode on whatever the value is; no id here turns it off.
                    EOSCamera.debugMode = true;
                    return;
                default:
                    return;
            }
        } catch (SdkException e7) {
            resultCode = e7.error;
        } catch (Exception unused) {
            resultCode = ResultCode.NO_ERROR;
        }
    }

    /**
     * Records whether the host device is sleeping and queues a DetectorTask. Before init, or
     * without an initiator GUID, it does nothing. disconnectCamera calls it with true for cameras
     * whose legacyFlag is set.
     */
    public final void setDeviceSleep(boolean z) {
        ResultCode no_error = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!this.initialized, new ResultCode(1, 268435713));
            SdkException.throwIf(this.initiatorGuid == null, new ResultCode(1, 268435713));
            this.deviceSleeping.set(z);
            CommandQueue.INSTANCE.enqueue(new AsyncCommand2(new DetectorTask(this)));
        } catch (SdkException e) {
            no_error = e.error;
        } catch (Exception unused) {
            no_error = ResultCode.NO_ERROR;
        }
    }

    /**
     * Switches USB attach handling in EOSUSBAdapter only when the value changes. On enabling, the
     * first camera device already found is passed to onDeviceAttached at once, so a camera plugged
     * in beforehand is handled too. A null argument throws on unboxing.
     */
    public final void setUsbEnabled(Boolean bool) {
        if (this.usbEnabled != bool.booleanValue()) {
            this.usbEnabled = bool.booleanValue();
            EOSUSBAdapter eOSUSBAdapter = EOSUSBAdapter.INSTANCE;
            eOSUSBAdapter.attachEventsEnabled = this.usbEnabled;
            if (eOSUSBAdapter.attachEventsEnabled) {
                LinkedList findCameraDevices = eOSUSBAdapter.findCameraDevices();
                if (!findCameraDevices.isEmpty()) {
                    eOSUSBAdapter.onDeviceAttached((UsbDevice) findCameraDevices.peek());
                }
            }
        }
    }

    @SuppressLint({"NewApi"})
    public final ArrayList<HashMap<String, Object>> getCameraList() {
        String valueOf;
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
        synchronized (this) {
            HashMap hashMap;
            ArrayList arrayList2;
            try {
                SDK.ObjectContainer objectContainer = new SDK.ObjectContainer();
                // The list is cleared up front, so a failed UPnP query still yields the
                // ImageLinkController cameras.
                this.cameraList.clear();
                if (SDK.EdsGetUPnPCameraList(objectContainer) == 0) {
                    long c = objectContainer.getLong();
                    if (SDK.EdsGetChildCount(c, objectContainer) == 0) {
                        int a = objectContainer.getInt();
                        for (int i = 0; i < a; i++) {
                            if (SDK.EdsGetChildAtIndex(c, i, objectContainer) == 0) {
                                long c2 = objectContainer.getLong();
                                hashMap = getUPnPDeviceInfo(c2);
                                this.cameraList.add(hashMap);
                                SDK.EdsRelease(c2);
                            }
                        }
                        SDK.EdsRelease(c);
                    }
                }
                this.cameraList.addAll(ImageLinkController.INSTANCE.getDetectedCameras());
            } catch (Exception unused) {
                this.cameraList = new ArrayList<>();
            }
            arrayList2 = this.cameraList;
            if (arrayList2 != null) {
                Iterator it = arrayList2.iterator();
                while (it.hasNext()) {
                    hashMap = (HashMap) it.next();
                    HashMap hashMap2 = new HashMap();
                    for (Object key : hashMap.keySet()) {
                        valueOf = String.valueOf(key);
                        hashMap2.put(valueOf, hashMap.get(valueOf));
                    }
                    arrayList.add(hashMap2);
                }
            }
        }
        return arrayList;
    }

    /**
     * Builds the detect map for one UPnP device handle and returns an empty map when the SDK has
     * no info for it. The model ID is -2 when the SDK gives none. EOS_DETECT_CAMERA_PAREING is
     * true only when neither the text nor the binary GUID comparison matches.
     */
    public final HashMap<String, Object> getUPnPDeviceInfo(long j) {
        HashMap<String, Object> hashMap = new HashMap<>();
        SDK.ObjectContainer objectContainer = new SDK.ObjectContainer();
        if (SDK.EdsGetUPnPDeviceInfo(j, objectContainer) == 0) {
            SDK.UPnPDeviceInfo uPnPDeviceInfo = (SDK.UPnPDeviceInfo) objectContainer.get();
            hashMap.put("EOS_DETECT_CAMERA_NAME", uPnPDeviceInfo.mFriendlyName);
            hashMap.put("EOS_DETECT_CAMERA_MAC_ADDRESS", uPnPDeviceInfo.mMacAddress);
            hashMap.put("EOS_DETECT_CAMERA_IP_ADDRESS", uPnPDeviceInfo.mIPAddress);
            hashMap.put("EOS_DETECT_CAMERA_NICK_NAME", uPnPDeviceInfo.mNickName);
            // pairing is needed when the camera does not know this device's initiator GUID
            boolean matchesUuid = matchesUuid(this.initiatorGuid, uPnPDeviceInfo.mInitiatorUUID);
            // Falls back to comparing the 16 raw bytes from uuidToBytes with the reported UUID.
            if (!matchesUuid) {
                matchesUuid = true;
                byte[] uuidToBytes = uuidToBytes(this.initiatorGuid);
                for (int i = 0; matchesUuid && i < 16; i++) {
                    matchesUuid = uuidToBytes[i] == uPnPDeviceInfo.mInitiatorUUID[i];
                }
            }
            SDK.ObjectContainer objectContainer2 = new SDK.ObjectContainer();
            SDK.EdsGetDeviceModelID(uPnPDeviceInfo.mUsbId, objectContainer2);
            if (objectContainer2.get() != null) {
                hashMap.put("EOS_DETECT_CAMERA_MODEL_ID", Integer.valueOf(objectContainer2.getInt()));
            } else {
                hashMap.put("EOS_DETECT_CAMERA_MODEL_ID", Integer.valueOf(-2));
            }
            hashMap.put("EOS_DETECT_CAMERA_PAREING", Boolean.valueOf(!matchesUuid));
        }
        return hashMap;
    }

    /**
     * Steps run in order and stop at the first error, which leaves initialized false, and a call
     * while already initialized is refused with ERROR_CANCEL. The handler must exist before it is
     * given to the SDK, and the event poll is posted only after every other step has succeeded.
     */
    public final void init(Context context) {
        ResultCode no_error = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(this.initialized, ResultCode.ERROR_CANCEL);
            SdkException.throwIfNull(ResultCode.ERROR_GENERIC, context);
            // Only the application context is kept, so an Activity passed in is not retained.
            this.context = context.getApplicationContext();
            this.cameraList = new ArrayList<>();
            try {
                // Stale cache directories are removed, and a failure here does not stop init.
                EOSCamera.deleteCacheDirectories();
            } catch (Exception unused) {
            }
            this.initiatorGuid = getOrCreateInitiatorGuid();
            SdkException.throwIfNull(ResultCode.ERROR_FAILED, this.initiatorGuid);
            this.cameraHistory.clear();
            this.cameraHistory.addAll(loadCameraHistory());
            this.l_EOSCoreHandler = new CoreHandler(this);
            SdkException.checkResult(SDK.EdsInitializeSDK());
            SdkException.checkResult(SDK.EdsSetPtpCameraRequestEventHandler(this.l_EOSCoreHandler));
            // The SDK calls handleCameraDetect by this class path and name, passing this core back
            // as obj.
            SdkException.checkResult(SDK.EdsSetUPnPCameraDetectHandler("com/fenrovex/eos/EOSCore", "handleCameraDetect", this));
            this.pollTask = new EventPollTask(this);
            CommandQueue.INSTANCE.start();
            LiveViewThread liveViewThread = LiveViewThread.instance;
            if (liveViewThread.thread == null) {
                liveViewThread.thread = new Thread(liveViewThread);
                liveViewThread.thread.start();
            }
            this.networkReceiver.core = this;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            this.context.registerReceiver(this.networkReceiver, intentFilter);
            EOSUSBAdapter.INSTANCE.init(this.context);
            int init = ImageLinkController.INSTANCE.initialize(this.context);
            // A result of -3 from ImageLinkController.initialize does not stop init; any other
            // value goes through checkResult.
            if (init != -3) {
                SdkException.checkResult(init);
            }
            this.initialized = true;
            this.connectionState = 0;
            // The first poll runs 10 ms later on the CoreHandler looper.
            this.l_EOSCoreHandler.postDelayed(this.pollTask, 10);
        } catch (SdkException e) {
            no_error = e.error;
        } catch (Exception unused2) {
            ResultCode resultCode = ResultCode.NO_ERROR;
        }
    }

    /**
     * Reads the GUID stored under initiatorGUID in AESDKSettings and creates a random UUID on
     * first use. It writes the value back with a synchronous commit, so later runs reuse it. It
     * needs context to be set.
     */
    public final String getOrCreateInitiatorGuid() {
        String string = this.context.getSharedPreferences("AESDKSettings", 0).getString("initiatorGUID", null);
        if (string == null) {
            string = UUID.randomUUID().toString();
        }
        SharedPreferences.Editor edit = this.context.getSharedPreferences("AESDKSettings", 0).edit();
        edit.putString("initiatorGUID", string);
        edit.commit();
        return string;
    }

    /**
     * Reads up to 20 history entries stored as cameraHistory1 to cameraHistory20 and skips numbers
     * that are missing. Each value holds comma-separated fields whose prefix selects the key; for
     * example NAMEcamA,NICKNAMEdesk gives EOS_CONNECTED_CAMERA_NAME camA and
     * EOS_CONNECTED_CAMERA_NICKNAME desk. Fields with an unknown prefix are dropped.
     */
    public final ArrayList<HashMap<String, Object>> loadCameraHistory() {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("AESDKSettings", 0);
        for (int i = 1; i <= 20; i++) {
            if (sharedPreferences.contains("cameraHistory" + i)) {
                String[] entries = sharedPreferences.getString("cameraHistory" + i, null).split(",");
                HashMap<String, Object> hashMap = new HashMap<>();
                for (int j = 0; j < entries.length; j++) {
                    String entry = entries[j];
                    if (entry.startsWith("NAME")) {
                        hashMap.put("EOS_CONNECTED_CAMERA_NAME", entry.substring(entry.indexOf("NAME") + 4));
                    } else if (entry.startsWith("MACADDRESS")) {
                        hashMap.put("EOS_CONNECTED_CAMERA_MAC_ADDRESS", entry.substring(entry.indexOf("MACADDRESS") + 10));
                    } else if (entry.startsWith("NICKNAME")) {
                        hashMap.put("EOS_CONNECTED_CAMERA_NICKNAME", entry.substring(entry.indexOf("NICKNAME") + 8));
                    }
                }
                arrayList.add(hashMap);
            }
        }
        return arrayList;
    }

    /**
     * Starts an asynchronous connection to the camera named by str and returns at once.
     * ERROR_CANCEL means a camera is already connected or another connect is in progress, and
     * other unexpected exceptions give ERROR_FAILED. The final outcome reaches errorCallback
     * through ConnectedCameraHandler.
     */
    public final ResultCode connectDevice(String str, EOSCamera.ErrorCallback errorCallback) {
        ResultCode no_error = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!this.initialized, new ResultCode(1, 268435713));
            SdkException.throwIfNull(new ResultCode(1, 268435715), str);
            ResultCode resultCode = ResultCode.ERROR_CANCEL;
            boolean z = false;
            SdkException.throwIf(this.camera != null && this.camera.connected, resultCode);
            // Checking and setting connectionState under the lock keeps two concurrent calls from
            // both queuing a detect command.
            synchronized (this) {
                if (this.connectionState == 1) {
                    z = true;
                }
                SdkException.throwIf(z, resultCode);
                this.connectionState = 1;
            }
            // An iml: prefix selects DetectCameraCommand with the prefix removed, so iml:cam01
            // becomes cam01. Any other string, including USBID: ids, goes to DetectCameraCommand2.
            DetectCameraCommand2 detectCameraCommand = str.startsWith("iml:") ? new DetectCameraCommand(str.substring(str.indexOf("iml:") + 4), this.deviceModel, this.initiatorGuid) : new DetectCameraCommand2(str, this.deviceModel, this.initiatorGuid);
            // The static options from setOption are copied here, so later changes do not affect a
            // connect that is already queued.
            detectCameraCommand.deviceMode = wirelessMode;
            detectCameraCommand.skipCheck = sdkOption;
            detectCameraCommand.directConnect = cameraEventFlag;
            detectCameraCommand.mode = 2;
            detectCameraCommand.callback = new ConnectedCameraHandler(this, errorCallback);
            CommandQueue.INSTANCE.enqueue(detectCameraCommand);
        } catch (SdkException e) {
            no_error = e.error;
        } catch (Exception unused) {
            no_error = ResultCode.ERROR_FAILED;
        }
        return no_error;
    }

    /**
     * Handles an attached USB device. Without permission, it registers the adapter's receiver for
     * the permission broadcast and asks UsbManager to prompt the user, and the answer arrives as
     * that broadcast. With permission, it opens a session only when none exists and then connects
     * by the product ID in hex, so product ID 4660 becomes USBID:1234.
     */
    public final void onUsbDeviceAttached(UsbDevice usbDevice) {
        EOSUSBAdapter eOSUSBAdapter = EOSUSBAdapter.INSTANCE;
        if (!eOSUSBAdapter.usbManager.hasPermission(usbDevice)) {
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= 31) {
                // From API level 31 a PendingIntent must state its mutability. 33554432 is
                // PendingIntent.FLAG_MUTABLE, which lets UsbManager add its extras, and the intent
                // is limited to this package.
                pendingIntent = PendingIntent.getBroadcast(eOSUSBAdapter.context, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(eOSUSBAdapter.context.getPackageName()), 33554432);
            } else {
                pendingIntent = PendingIntent.getBroadcast(eOSUSBAdapter.context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
            }
            IntentFilter intentFilter = new IntentFilter("com.android.example.USB_PERMISSION");
            if (Build.VERSION.SDK_INT >= 33) {
                // From API level 33 the receiver is registered as not exported, so only this app's
                // broadcasts reach it.
                eOSUSBAdapter.context.registerReceiver(eOSUSBAdapter.eventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                eOSUSBAdapter.context.registerReceiver(eOSUSBAdapter.eventReceiver, intentFilter);
            }
            if (!eOSUSBAdapter.usbManager.hasPermission(usbDevice)) {
                eOSUSBAdapter.usbManager.requestPermission(usbDevice, pendingIntent);
            }
        } else {
            UsbManager usbManager = eOSUSBAdapter.usbManager;
            // 2 means no new session was opened, because one already exists or there is no
            // UsbManager, and then no connect is tried.
            int result = 2;
            if (usbManager != null && eOSUSBAdapter.session == null) {
                EOSUSBAdapter.UsbDeviceSession usbDeviceSession = new EOSUSBAdapter.UsbDeviceSession(usbDevice, usbManager);
                synchronized (usbDeviceSession) {
                    eOSUSBAdapter.session = usbDeviceSession;
                    result = 0;
                }
            }
            if (result != 0) {
                return;
            }
            // ResultCallback ignores the outcome.
            connectDevice("USBID:" + String.format("%x", new Object[]{Integer.valueOf(usbDevice.getProductId())}), new ResultCallback());
        }
    }

    /**
     * Disconnects eOSCamera in mode i, which must be 0 to 2, and blocks until the queued command
     * finishes. For mode 1 on a connected camera it first calls getProperty and goes on only on
     * code 0 or 128. After a successful mode 1 or 2 disconnect that leaves the current camera's
     * handle at 0, it calls setDeviceSleep(true) when legacyFlag is set, publishes CoreEvent type
     * 3 and clears camera.
     */
    public final void disconnectCamera(EOSCamera eOSCamera, int i) {
        ResultCode no_error = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!this.initialized, new ResultCode(1, 268435713));
            SdkException.throwIf(i < 0 || 2 < i, ResultCode.ERROR_GENERIC);
            int code = ((i == 1 && eOSCamera.connected) ? eOSCamera.getProperty(PropertyValue.create(16777251, 3, Integer.valueOf(0)), true, null) : ResultCode.NO_ERROR).code;
            if ((code == 0 || code == 128) && eOSCamera.connected) {
                // The command class is loaded by name through the camera and built with its
                // (EOSCamera, Integer) constructor, so that constructor must keep this signature.
                AsyncCommand2 eOSDisConnectCameraCommand = (EOSDisConnectCameraCommand) eOSCamera.loadClass("com.fenrovex.eos.EOSDisConnectCameraCommand").getConstructor(new Class[]{EOSCamera.class, Integer.class}).newInstance(new Object[]{eOSCamera, Integer.valueOf(i)});
                eOSDisConnectCameraCommand.mode = 1;
                ResultCode result = CommandQueue.INSTANCE.submitAndWait(eOSDisConnectCameraCommand);
                if ((i == 1 || i == 2) && result.code == 0) {
                    if (this.camera != null && this.camera.cameraHandle == 0) {
                        if (this.camera.legacyFlag) {
                            setDeviceSleep(true);
                        }
                        EventBus.instance.publish(CoreEvent.EventType.EOS_CORE_EVENT, INSTANCE, new CoreEvent(3, this.camera));
                        this.camera = null;
                    }
                }
            }
        } catch (SdkException e) {
            no_error = e.error;
        } catch (Exception unused) {
            no_error = ResultCode.NO_ERROR;
        }
    }

    /**
     * Tears down what init set up and does nothing without a prior init. A connected camera is
     * disconnected and announced with CoreEvent type 3, and both receivers are unregistered. An
     * empty camera list is published if cameras were known, and pending 49409 messages are dropped
     * before the SDK handler is cleared and the SDK terminated. An SDK error partway stops the
     * teardown and leaves initialized true.
     */
    public final void terminate() {
        ResultCode no_error = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!this.initialized, new ResultCode(1, 268435713));
            if (this.camera != null) {
                if (this.camera.connected) {
                    this.camera.disconnect();
                    EventBus.instance.publish(CoreEvent.EventType.EOS_CORE_EVENT, INSTANCE, new CoreEvent(3, this.camera));
                }
                this.camera = null;
            }
            this.networkReceiver.core = null;
            this.context.unregisterReceiver(this.networkReceiver);
            this.context.unregisterReceiver(EOSUSBAdapter.INSTANCE.eventReceiver);
            this.context = null;
            if (!(this.cameraList == null || this.cameraList.size() == 0)) {
                this.cameraList.clear();
                EventBus.instance.publish(CoreEvent.EventType.EOS_CORE_EVENT, INSTANCE, new CoreEvent(1, this.cameraList));
                this.cameraList = null;
            }
            if (this.l_EOSCoreHandler != null) {
                this.l_EOSCoreHandler.removeMessages(49409);
            }
            this.initiatorGuid = null;
            this.pollTask = null;
            this.l_EOSCoreHandler = null;
            this.context = null;
            SdkException.checkResult(SDK.EdsSetPtpCameraRequestEventHandler(null));
            SdkException.checkResult(SDK.EdsTerminateSDK());
            try {
                // When keepSdkCamera is set through setOption, the cached camera directories are
                // kept.
                if (!keepSdkCamera) {
                    EOSCamera.deleteCacheDirectories();
                }
            } catch (Exception unused) {
            }
            // The worker threads and ImageLinkController are stopped only after the SDK has been
            // terminated.
            LiveViewThread.instance.stop();
            CommandQueue.INSTANCE.stop();
            ImageLinkController.INSTANCE.disconnect();
            this.initialized = false;
        } catch (SdkException e3) {
            no_error = e3.error;
        } catch (Exception unused2) {
            no_error = ResultCode.NO_ERROR;
        }
    }

    /**
     * Replaces deviceModel, which later connects pass to their detect commands, and stores it as
     * NickName in the default preferences. When no camera is connected, ImageLinkController is
     * disconnected and initialized again right away. It uses context, so it needs init first.
     */
    public final void setNickName(String str) {
        this.deviceModel = str;
        Context context = this.context;
        Boolean bool = CameraUtils.LOGGING_ENABLED;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("NickName", str);
        edit.commit();
        if (this.camera == null || !this.camera.connected) {
            ImageLinkController.INSTANCE.disconnect();
            ImageLinkController.INSTANCE.initialize(this.context);
        }
        BleCameraManager.INSTANCE.getClass();
    }

    /**
     * True once the option is on and its thread has been created; it does not check whether the
     * thread is still alive.
     */
    public static boolean isSubThreadRunning() {
        return subThreadEnabled && subHandlerThread != null;
    }
}
