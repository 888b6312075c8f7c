/*
 * Models one camera connection. The constructor takes identity strings from a detection map and
 * builds a PropertyValue holder per property id; openSession picks the matching SDK camera,
 * registers the three static handlers with this instance as context, opens the session and loads
 * volumes. Those handlers turn property, object and state events into commands whose callbacks
 * refresh holders, volumes and the item database and publish CoreEvents on EventBus.instance.
 * Public operations check connected, then enqueue a command or submitAndWait on
 * CommandQueue.INSTANCE. busyCount, thumbCount and lockCount gate downloads and lock nesting, and
 * disconnect cancels all queued commands and releases every handle.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EOSCamera {
    /**
     * Static switch shared by every instance. When false, getPropertyHolder answers only its first
     * group of ids, the 795 handler skips the cachedMode update and event 59, and openSession
     * creates no flash setting ref.
     */
    public static boolean debugMode;
    /**
     * Four directory names under the app files directory. openSession creates any that are absent,
     * deleteCacheDirectories removes them, and imageDir and imageSecondDir point at the second and
     * third. Both loops index the array from 0 to 3, so its length and order matter.
     */
    public static final String[] cacheDirNames = {"EOSThumbImage", "EOSImage", "EOSImageSecond", "EOSCAssistImage"};
    /**
     * Static, shared by all cameras and guarded by synchronizing on the list itself. Event 531
     * adds its command here, that command's callback publishes event 43 only if it can still
     * remove itself, and event 804 clears the list so that commands already in flight report
     * nothing.
     */
    public static ArrayList<AsyncCommand2> pendingCommands = new ArrayList<>();
    /**
     * Native camera ref from the SDK list. It is non-zero only between a successful match in
     * openSession and either disconnect or the failure cleanup; both unregister the handlers
     * before releasing it and then set it to 0.
     */
    public long cameraHandle;
    public long deviceRef;
    public long flashSettingRef;
    /**
     * Read through getDatabase or getActiveDatabase under the instance monitor. downloadDirectory
     * replaces it with a database for the chosen volume, event 516 creates an empty one when none
     * exists, and disconnect sets it to null.
     */
    public EOSItemDatabase itemDatabase;
    public PropertyValue extraProp;
    /**
     * Progress receiver for a transcode. startTranscode stores it, and the 803 handler reads it
     * through the synchronized getSession. The handler sets it back to null once a progress entry
     * reports completed equal to 100.
     */
    public CameraSession session;
    public String cameraName = null;
    public String macAddress = null;
    public String nickName = null;
    public String usbId = null;
    /**
     * True from the start of an event 515 rescan until its directory tree callback runs, whether
     * or not the tree load succeeded; disconnect also resets it.
     */
    public boolean volumeScanning = false;
    /**
     * Default save directory for full, preview, raw display, resized and sub image downloads.
     * openSession sets it to the files directory followed by /EOSImage, while imageSecondDir gets
     * /EOSImageSecond and is used only when downloadFullImage is asked for it.
     */
    public String imageDir = null;
    public String imageSecondDir = null;
    public String serialNumber;
    /**
     * Volatile because handlers, queue callbacks and callers on other threads all read it.
     * openSession sets it only after EdsOpenSession and loadVolumes succeed. Every public
     * operation throws ERROR_BUSY through SdkException.throwIf when it is false, and disconnect
     * clears it in a finally block.
     */
    public volatile boolean connected;
    /**
     * Built by loadVolumes and updated in place by event 514, which swaps in the new handle of a
     * volume whose storage id matches. It is null until the first load and again after disconnect,
     * which clears and drops it.
     */
    public List<VolumeState> volumes;
    /**
     * The last volume whose label matched property 12 in findActiveVolume. It is kept unchanged
     * when no volume matches.
     */
    public VolumeState currentVolume;
    /**
     * Keyed by functionCode. updatePropertyValue stores each value arriving for property 9, so a
     * later value with the same code replaces the earlier one.
     */
    public SparseArray<EOSData.EOSCustomFunction> customFunctions;
    /**
     * Nesting depth for lock and unlock. Only the first lock and the last unlock (or an all clear)
     * send a SendStatusCommand. The depth changes either locally under the instance monitor or in
     * those commands' callbacks when they succeed.
     */
    public int lockCount;
    /**
     * Starts at -1, the value the 795 handler treats as no mode. The first real mode reported in
     * debug mode therefore always differs and publishes event 59.
     */
    public int cachedMode;
    /**
     * Holds -1 until openSession reads property 16777217. The model switches below treat -1 as an
     * unlisted code, so before a session isSupported and isModelKnown return true, getFeatureLevel
     * returns 1 and getMaxChunkSize returns 15.
     */
    public int modelCode;
    /**
     * Each holder pairs a property id with the data type code given in the constructor.
     * getPropertyHolder maps incoming ids to these fields, updatePropertyValue and
     * updatePropertyDesc fill their value and items, and events 35 and 36 publish them to
     * listeners.
     */
    public PropertyValue prop1024;
    public PropertyValue prop16778277;
    public PropertyValue prop1025;
    public PropertyValue prop1027;
    public PropertyValue prop1028;
    public PropertyValue prop1029;
    public PropertyValue prop1030;
    public PropertyValue prop1026;
    public PropertyValue prop256;
    /**
     * The image sizes the camera offers (a list of EOSData.EOSAbailableImageData). Nothing reads
     * them from the camera, so this stays null.
     */
    public PropertyValue availableImageProperty;
    public PropertyValue prop262;
    public PropertyValue prop1031;
    public PropertyValue prop1034;
    public PropertyValue prop8;
    public PropertyValue prop1280;
    public PropertyValue prop16777238;
    public PropertyValue prop16777240;
    public PropertyValue prop16777239;
    public PropertyValue prop16778289;
    public PropertyValue prop1296;
    public PropertyValue prop1281;
    public PropertyValue prop1294;
    public PropertyValue prop16777282;
    public PropertyValue prop9;
    public PropertyValue prop16778261;
    public PropertyValue prop16778511;
    public PropertyValue prop1046;
    public PropertyValue prop16778275;
    public PropertyValue prop16778291;
    public PropertyValue prop16778302;
    public PropertyValue prop16780931;
    public PropertyValue prop16778296;
    public PropertyValue prop16778274;
    public PropertyValue prop16778311;
    public PropertyValue prop12;
    public PropertyValue prop1092;
    public PropertyValue prop16778317;
    public PropertyValue prop16778279;
    public PropertyValue prop16778280;
    public PropertyValue prop16778281;
    public PropertyValue prop16778303;
    public PropertyValue prop16778304;
    public PropertyValue prop16777768;
    public PropertyValue prop16778305;
    public PropertyValue prop16778321;
    public PropertyValue prop16778324;
    public PropertyValue prop16778128;
    public PropertyValue prop16778129;
    public PropertyValue prop16778130;
    public PropertyValue prop16778131;
    public PropertyValue prop16778132;
    public PropertyValue prop16778133;
    public PropertyValue prop16778134;
    public PropertyValue prop16778328;
    public PropertyValue prop16778329;
    public PropertyValue prop16778331;
    public PropertyValue prop16777241;
    public PropertyValue prop16778339;
    public PropertyValue prop16778341;
    public PropertyValue prop16778342;
    public PropertyValue prop16778343;
    public PropertyValue prop16778346;
    public PropertyValue prop16778347;
    public PropertyValue prop16778351;
    public PropertyValue prop16778357;
    public PropertyValue prop16777254;
    public PropertyValue prop16778359;
    public PropertyValue prop16778360;
    public PropertyValue prop16778361;
    public PropertyValue prop16778362;
    public PropertyValue prop16778366;
    public PropertyValue prop8193;
    public PropertyValue prop8195;
    public PropertyValue prop8197;
    public PropertyValue prop8198;
    public PropertyValue prop8199;
    public PropertyValue prop8200;
    public PropertyValue prop8202;
    public PropertyValue prop8203;
    public PropertyValue prop8205;
    public PropertyValue prop8206;
    public PropertyValue prop8208;
    public PropertyValue prop8209;
    public PropertyValue prop8210;
    public PropertyValue prop8211;
    public PropertyValue prop8212;
    public PropertyValue prop8217;
    public PropertyValue prop8218;
    public PropertyValue prop8219;
    public PropertyValue prop8221;
    public PropertyValue prop8222;
    public PropertyValue prop8226;
    public PropertyValue prop8227;
    public PropertyValue prop8228;
    public PropertyValue prop8230;
    public PropertyValue prop8231;
    public PropertyValue prop8214;
    public PropertyValue prop8232;
    public PropertyValue prop8233;
    public PropertyValue prop8215;
    public PropertyValue prop8234;
    public PropertyValue prop8213;
    public PropertyValue prop8216;
    public PropertyValue prop8235;
    public PropertyValue prop8236;
    public PropertyValue prop8237;
    public PropertyValue prop8238;
    public PropertyValue prop8239;
    public PropertyValue prop8240;
    public PropertyValue prop8241;
    public PropertyValue prop8242;
    public PropertyValue prop8243;
    public PropertyValue prop16778272;
    /**
     * Status blocks published with event 58 by the 795 handler, chosen by the DispInfoTask
     * property id. Each stays null until its id is first reported, and is then created and reused.
     */
    public IntPairReader statusBlock2;
    public IntPairReader statusBlock1;
    public IntPairReader statusBlock3;
    public IntPairReader statusBlock5;
    public IntPairReader statusBlock7;
    public IntPairReader statusBlock8;
    /**
     * While above zero, full, preview, raw display, resized and sub image downloads fail with
     * 268435975 after the item has been marked busy. requestCancelDownloads raises it for types 1
     * and 3 and lowers it again if the request throws SdkException.
     */
    public AtomicInteger busyCount;
    /**
     * The same gate for downloadThumb, raised by requestCancelDownloads for types 1 and 2.
     */
    public AtomicInteger thumbCount;
    public PropertyValue prop1541;
    /**
     * When true, isSupported returns false, getFeatureLevel returns 3, getCapabilityLevel returns
     * 2 and openSession skips the MAC address read, whatever modelCode holds.
     */
    public boolean legacyFlag;
    public PropertyValue prop1536;
    public PropertyValue prop1537;
    public PropertyValue prop16778755;
    public PropertyValue prop16778756;
    /**
     * Written only by applyPropertyValue for property 1104. serialNumber is written for property
     * 21 and is also served as a property by getPropertyHolder in debug mode.
     */
    public String serialNumberEx;

    public EOSCamera(Map<String, Object> extra) {
        // Each identity string is read only when the map is non-null, so a null map leaves all
        // four null. A value that is not a String makes its cast throw ClassCastException, and
        // construction fails.
        if (extra != null) {
            cameraName = (String) extra.get("EOS_DETECT_CAMERA_NAME");
        }
        if (extra != null) {
            macAddress = (String) extra.get("EOS_DETECT_CAMERA_MAC_ADDRESS");
        }
        if (extra != null) {
            nickName = (String) extra.get("EOS_DETECT_CAMERA_NICK_NAME");
        }
        if (extra != null) {
            // usbId is later checked for null or empty to decide whether openSession and
            // disconnect open and close the USB adapter. It is also parsed as hexadecimal when
            // matching a camera.
            usbId = extra.containsKey("EOS_DETECT_CAMERA_USB_ID") ? (String) extra.get("EOS_DETECT_CAMERA_USB_ID") : null;
        }
        serialNumber = null;
        connected = false;
        volumes = null;
        currentVolume = null;
        customFunctions = new SparseArray<>();
        lockCount = 0;
        cachedMode = -1;
        modelCode = -1;
        // The second argument is the data type that handlePropertyEvent passes to
        // PropertyValue.create and getProperty passes to SetPropertyCommand.
        prop1024 = new PropertyValue(1024, 3);
        prop16778277 = new PropertyValue(16778277, 3);
        prop1025 = new PropertyValue(1025, 3);
        prop1027 = new PropertyValue(1027, 3);
        prop1028 = new PropertyValue(1028, 3);
        prop1029 = new PropertyValue(1029, 3);
        prop1030 = new PropertyValue(1030, 3);
        prop1026 = new PropertyValue(1026, 3);
        prop256 = new PropertyValue(256, 3);
        prop262 = new PropertyValue(262, 3);
        prop1031 = new PropertyValue(1031, 3);
        prop1034 = new PropertyValue(1034, 3);
        prop8 = new PropertyValue(8, 3);
        prop1280 = new PropertyValue(1280, 5);
        prop16777238 = new PropertyValue(16777238, 7);
        prop16777240 = new PropertyValue(16777240, 3);
        prop16777239 = new PropertyValue(16777239, 3);
        prop16778289 = new PropertyValue(16778289, 3);
        prop1296 = new PropertyValue(1296, 3);
        prop1281 = new PropertyValue(1281, 3);
        prop1294 = new PropertyValue(1294, 3);
        prop16777282 = new PropertyValue(16777282, 2);
        prop9 = new PropertyValue(9, 2);
        prop16778261 = new PropertyValue(16778261, 3);
        prop16778511 = new PropertyValue(16778511, 3);
        prop1046 = new PropertyValue(1046, 3);
        prop16778275 = new PropertyValue(16778275, 1);
        prop16778291 = new PropertyValue(16778291, 3);
        prop16778302 = new PropertyValue(16778302, 3);
        prop16780931 = new PropertyValue(16780931, 10);
        prop16778296 = new PropertyValue(16778296, 3);
        prop16778274 = new PropertyValue(16778274, 3);
        prop16778311 = new PropertyValue(16778311, 3);
        prop12 = new PropertyValue(12, 4);
        prop1092 = new PropertyValue(1092, 3);
        prop16778317 = new PropertyValue(16778317, 2);
        prop16778279 = new PropertyValue(16778279, 3);
        prop16778280 = new PropertyValue(16778280, 3);
        prop16778281 = new PropertyValue(16778281, 3);
        prop16778303 = new PropertyValue(16778303, 3);
        prop16778304 = new PropertyValue(16778304, 3);
        prop16777768 = new PropertyValue(16777768, 2);
        prop16778305 = new PropertyValue(16778305, 12);
        prop16778321 = new PropertyValue(16778321, 3);
        prop16778324 = new PropertyValue(16778324, 3);
        prop16778128 = new PropertyValue(16778128, 3);
        prop16778129 = new PropertyValue(16778129, 3);
        prop16778130 = new PropertyValue(16778130, 3);
        prop16778131 = new PropertyValue(16778131, 3);
        prop16778132 = new PropertyValue(16778132, 3);
        prop16778133 = new PropertyValue(16778133, 3);
        prop16778134 = new PropertyValue(16778134, 3);
        prop16778328 = new PropertyValue(16778328, 3);
        prop16778329 = new PropertyValue(16778329, 3);
        prop16778331 = new PropertyValue(16778331, 3);
        prop16777241 = new PropertyValue(16777241, 3);
        prop16778339 = new PropertyValue(16778339, 3);
        prop16778341 = new PropertyValue(16778341, 3);
        prop16778342 = new PropertyValue(16778342, 3);
        prop16778343 = new PropertyValue(16778343, 3);
        prop16778346 = new PropertyValue(16778346, 3);
        prop16778347 = new PropertyValue(16778347, 3);
        prop16778351 = new PropertyValue(16778351, 3);
        prop16778357 = new PropertyValue(16778357, 3);
        prop16777254 = new PropertyValue(16777254, 3);
        prop16778359 = new PropertyValue(16778359, 3);
        prop16778360 = new PropertyValue(16778360, 3);
        prop16778361 = new PropertyValue(16778361, 3);
        prop16778362 = new PropertyValue(16778362, 3);
        prop16778366 = new PropertyValue(16778366, 3);
        prop8193 = new PropertyValue(8193, 3);
        prop8195 = new PropertyValue(8195, 3);
        prop8197 = new PropertyValue(8197, 3);
        prop8198 = new PropertyValue(8198, 3);
        prop8199 = new PropertyValue(8199, 3);
        prop8200 = new PropertyValue(8200, 3);
        prop8202 = new PropertyValue(8202, 3);
        prop8203 = new PropertyValue(8203, 3);
        prop8205 = new PropertyValue(8205, 3);
        prop8206 = new PropertyValue(8206, 3);
        prop8208 = new PropertyValue(8208, 3);
        prop8209 = new PropertyValue(8209, 3);
        prop8210 = new PropertyValue(8210, 3);
        prop8211 = new PropertyValue(8211, 3);
        prop8212 = new PropertyValue(8212, 3);
        prop8217 = new PropertyValue(8217, 3);
        prop8218 = new PropertyValue(8218, 3);
        prop8219 = new PropertyValue(8219, 3);
        prop8221 = new PropertyValue(8221, 3);
        prop8222 = new PropertyValue(8222, 3);
        prop8226 = new PropertyValue(8226, 3);
        prop8227 = new PropertyValue(8227, 3);
        prop8228 = new PropertyValue(8228, 3);
        prop8230 = new PropertyValue(8230, 3);
        prop8231 = new PropertyValue(8231, 3);
        prop8214 = new PropertyValue(8214, 3);
        prop8232 = new PropertyValue(8232, 3);
        prop8233 = new PropertyValue(8233, 3);
        prop8215 = new PropertyValue(8215, 3);
        prop8234 = new PropertyValue(8234, 3);
        prop8213 = new PropertyValue(8213, 3);
        prop8216 = new PropertyValue(8216, 3);
        prop8235 = new PropertyValue(8235, 3);
        prop8236 = new PropertyValue(8236, 3);
        prop8237 = new PropertyValue(8237, 3);
        prop8238 = new PropertyValue(8238, 3);
        prop8239 = new PropertyValue(8239, 3);
        prop8240 = new PropertyValue(8240, 3);
        prop8241 = new PropertyValue(8241, 3);
        prop8242 = new PropertyValue(8242, 3);
        prop8243 = new PropertyValue(8243, 3);
        prop16778272 = new PropertyValue(16778272, 3);
        // The status blocks start null because the 795 handler creates each one on first report.
        statusBlock2 = null;
        statusBlock1 = null;
        statusBlock3 = null;
        statusBlock5 = null;
        statusBlock7 = null;
        statusBlock8 = null;
        // Both counters start at zero, which leaves every download path open until
        // requestCancelDownloads raises them.
        busyCount = new AtomicInteger(0);
        thumbCount = new AtomicInteger(0);
        new SparseArray<>();
        prop1541 = new PropertyValue(1541, 3);
        legacyFlag = false;
        prop1536 = new PropertyValue(1536, 3);
        prop1537 = new PropertyValue(1537, 3);
        prop16778755 = new PropertyValue(16778755, 3);
        prop16778756 = new PropertyValue(16778756, 11);
        serialNumberEx = null;
    }

    public static void notifyCommandError(ResultCode result, CameraCommand command) {
        // Thumbnail retries (41222) are handled by the thumbnail download itself
        if (!(result.code == 41222 && command.getClass().getSimpleName().equals("EOSDownloadThumbCommand"))) {
            // Every other failure is published to listeners as event 31 carrying the result,
            // addressed to the camera the command belongs to. The thumbnail check compares the
            // simple class name, so it matches only a class named exactly EOSDownloadThumbCommand.
            CoreEvent event = new CoreEvent(31, result);
            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, command.camera, event);
        }
    }

    public static void retryRelease(EOSCamera camera, long volumeRef) {
        List<VolumeState> list = camera.volumes;
        if (list != null) {
            // Only the first volume whose handle equals volumeRef is handled, because of the break
            // after it; volumes that do not match are skipped.
            for (VolumeState volume : list) {
                if (volume.handle != volumeRef) {
                    continue;
                }
                synchronized (volume) {
                    // downloadDirectory reads this flag. A busy volume lets a directory load go
                    // ahead even when there is a photo count, and a volume that turns busy during
                    // a load makes that load call this method again.
                    volume.busy = true;
                }
                EOSItemDatabase database = camera.itemDatabase;
                if (database != null && database.volume.handle == volumeRef) {
                    // The release command targets EOSCore.INSTANCE.camera, not the camera
                    // argument. Any failure here is swallowed so the EdsRelease below still runs.
                    EOSCamera current = EOSCore.INSTANCE.camera;
                    try {
                        ResultCode busy = ResultCode.ERROR_BUSY;
                        SdkException.throwIfNull(busy, current);
                        SdkException.throwIf(!current.connected, busy);
                        // The refetch is built on the current database's items, and its callback
                        // goes to an ItemDatabaseListener for that same database, so the database
                        // object stays in place while its content is reloaded.
                        FetchCtgInfoCommand command = new FetchCtgInfoCommand(current, database.items);
                        command.omitVolumeCheck = true;
                        command.callback = new ItemDatabaseListener(database);
                        CommandQueue.INSTANCE.enqueue(command);
                    } catch (Exception e) {}
                }
                break;
            }
            // This single release runs whether or not a volume matched. Case 526 holds back the
            // event ref until here, and downloadDirectory retains the handle before calling, so
            // each path balances its own reference.
            SDK.EdsRelease(volumeRef);
            return;
        }
        // Volume list not loaded yet, try again shortly
        new Handler().postDelayed(new DispatchRunnable(camera, volumeRef), 10L);
    }

    public static void deleteCacheDirectories() {
        Runtime runtime = Runtime.getRuntime();
        for (int index = 0; index < 4; index++) {
            // Each directory is handled in its own try block, so a failure on one still lets the
            // rest be removed.
            try {
                File file = new File(EOSCore.INSTANCE.context.getFilesDir(), cacheDirNames[index]);
                if (file.exists()) {
                    // Runtime.exec starts the rm process and returns without waiting for it, so
                    // the files may still exist when this method returns.
                    runtime.exec("rm -R " + file.getPath());
                }
            } catch (Exception e) {}
        }
    }

    public static void handleCameraStateEvent(int event, int param, Object context) {
        CoreEvent.EventType eventType = CoreEvent.EventType.EOS_CAMERA_EVENT;
        // Several codes only relay param to listeners under another CoreEvent number: 770 to 32,
        // 773 to 34, 777 to 33, 785 to 63, 798 to 60, 799 to 61, 802 to 62 and 806 to 66. Codes
        // not listed are ignored.
        switch (event) {
            case 769:
                ((EOSCamera) context).disconnect();
                break;
            case 770: {
                CoreEvent coreEvent = new CoreEvent(32, param);
                EventBus.instance.publish(eventType, (EOSCamera) context, coreEvent);
                break;
            }
            case 771: {
                // Code 771 only queues this command with mode 2; no event is published for it.
                AsyncCommand2 command = new SendRemoteCommand((EOSCamera) context);
                command.mode = 2;
                CommandQueue.INSTANCE.enqueue(command);
                break;
            }
            case 773: {
                CoreEvent coreEvent = new CoreEvent(34, param);
                EventBus.instance.publish(eventType, (EOSCamera) context, coreEvent);
                break;
            }
            case 777: {
                CoreEvent coreEvent = new CoreEvent(33, param);
                EventBus.instance.publish(eventType, (EOSCamera) context, coreEvent);
                break;
            }
            case 785: {
                EOSCamera camera = (EOSCamera) context;
                Integer.valueOf(param).intValue();
                CoreEvent coreEvent = new CoreEvent(63, param);
                EventBus.instance.publish(eventType, camera, coreEvent);
                break;
            }
            case 795: {
                // The status request runs directly through setActive and execute rather than
                // CommandQueue, carrying param. Its callback first updates cachedMode in debug
                // mode and then stores the reply into one of the status blocks.
                DispInfoTask command = new DispInfoTask((EOSCamera) context, param);
                command.mode = 2;
                command.callback = new CommandCallback() {
                    @Override
                    public final void onComplete(AsyncCommand2 finished) {
                        CoreEvent.EventType type = CoreEvent.EventType.EOS_CAMERA_EVENT;
                        if (EOSCamera.debugMode) {
                            // A state of -1 means no mode was reported. Only a different valid
                            // mode is stored and published as event 59, so repeats of the same
                            // mode stay silent.
                            int mode = ((DispInfoTask) finished).state;
                            if (mode != -1) {
                                CameraCommand cameraCommand = (CameraCommand) finished;
                                EOSCamera camera = cameraCommand.camera;
                                if (camera.cachedMode != mode) {
                                    camera.cachedMode = mode;
                                    CoreEvent coreEvent = new CoreEvent(59, mode);
                                    EventBus.instance.publish(type, cameraCommand.camera, coreEvent);
                                }
                            }
                        }
                        DispInfoTask statusCommand = (DispInfoTask) finished;
                        // A -1 in kind or dispValue marks an empty reply, and then no status block
                        // is touched or published.
                        if (statusCommand.kind != -1 && statusCommand.dispValue != -1) {
                            CameraCommand cameraCommand = (CameraCommand) finished;
                            EOSCamera camera = cameraCommand.camera;
                            IntPairReader blob;
                            // The reply's property id picks the block. An absent block is created,
                            // blocks 3, 5, 7 and 8 are cleared and reset before reuse, and ids
                            // other than 1, 2, 3, 5, 7 and 8 leave blob null, so nothing is
                            // published. For example, id 5 with statusBlock5 null creates a new
                            // reader and sends it with event 58.
                            switch (statusCommand.propertyId) {
                                case 1: {
                                    IntPairReader current = camera.statusBlock1;
                                    if (current == null) {
                                        camera.statusBlock1 = new IntPairReader();
                                    } else {
                                        synchronized (current) {}
                                        synchronized (camera.statusBlock1) {}
                                    }
                                    blob = camera.statusBlock1;
                                    break;
                                }
                                case 2: {
                                    IntPairReader current = camera.statusBlock2;
                                    if (current == null) {
                                        camera.statusBlock2 = new IntPairReader();
                                    } else {
                                        synchronized (current) {}
                                        synchronized (camera.statusBlock2) {}
                                    }
                                    blob = camera.statusBlock2;
                                    break;
                                }
                                case 3: {
                                    IntPairReader current = camera.statusBlock3;
                                    if (current == null) {
                                        camera.statusBlock3 = new IntPairReader();
                                    } else {
                                        current.clear();
                                        camera.statusBlock3.reset();
                                    }
                                    blob = camera.statusBlock3;
                                    break;
                                }
                                case 5: {
                                    IntPairReader current = camera.statusBlock5;
                                    if (current == null) {
                                        camera.statusBlock5 = new IntPairReader();
                                    } else {
                                        current.clear();
                                        camera.statusBlock5.reset();
                                    }
                                    blob = camera.statusBlock5;
                                    break;
                                }
                                case 7: {
                                    IntPairReader current = camera.statusBlock7;
                                    if (current == null) {
                                        camera.statusBlock7 = new IntPairReader();
                                    } else {
                                        current.clear();
                                        camera.statusBlock7.reset();
                                    }
                                    blob = camera.statusBlock7;
                                    break;
                                }
                                case 8: {
                                    IntPairReader current = camera.statusBlock8;
                                    if (current == null) {
                                        camera.statusBlock8 = new IntPairReader();
                                    } else {
                                        current.clear();
                                        camera.statusBlock8.reset();
                                    }
                                    blob = camera.statusBlock8;
                                    break;
                                }
                                default:
                                    blob = null;
                                    break;
                            }
                            // Listeners get the camera's own block object, the same one that a
                            // later report for that id reuses.
                            if (blob != null) {
                                CoreEvent coreEvent = new CoreEvent(58, blob);
                                EventBus.instance.publish(type, cameraCommand.camera, coreEvent);
                            }
                        }
                    }
                };
                command.setActive(true);
                command.execute();
                break;
            }
            case 798: {
                CoreEvent coreEvent = new CoreEvent(60, param);
                EOSCamera camera = (EOSCamera) context;
                EventBus.instance.publish(eventType, camera, coreEvent);
                break;
            }
            case 799: {
                CoreEvent coreEvent = new CoreEvent(61, param);
                EventBus.instance.publish(eventType, (EOSCamera) context, coreEvent);
                break;
            }
            case 801: {
                EOSCamera camera = (EOSCamera) context;
                SDK.ObjectContainer container = new SDK.ObjectContainer();
                // The BLE address is requested from the camera handle before event 64 is
                // published. The event carries a freshly created IntPairReader.
                SDK.EdsGetBleAddress(camera.cameraHandle, container);
                ((Long) container.get()).longValue();
                IntPairReader blob = new IntPairReader();
                CoreEvent coreEvent = new CoreEvent(64, blob);
                EventBus.instance.publish(eventType, camera, coreEvent);
                break;
            }
            case 802: {
                CoreEvent coreEvent = new CoreEvent(62, param);
                EventBus.instance.publish(eventType, (EOSCamera) context, coreEvent);
                break;
            }
            case 803: {
                final EOSCamera camera = (EOSCamera) context;
                // The progress request also runs directly. Its callback publishes event 65 and
                // then forwards the same ProgressEntry to the session set by startTranscode, if
                // there is one.
                GetTranscodeProgressCommand command = new GetTranscodeProgressCommand(camera);
                command.callback = new CommandCallback() {
                    @Override
                    public final void onComplete(AsyncCommand2 finished) {
                        GetTranscodeProgressCommand progressCommand = (GetTranscodeProgressCommand) finished;
                        CoreEvent coreEvent = new CoreEvent(65, progressCommand.progress);
                        EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, camera, coreEvent);
                        if (camera.getSession() != null) {
                            CameraSession listener = camera.getSession();
                            ProgressEntry progress = progressCommand.progress;
                            if (listener != null) {
                                // This follows the same delivery rule as final_error_callback.
                                // While EOSCore's sub thread runs, the listener is called on the
                                // main thread: directly when already there, and through a posted
                                // CallbackRunnable otherwise. When it does not run, the listener
                                // is called on the current thread.
                                if (EOSCore.isSubThreadRunning()) {
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        listener.onProgress(progress);
                                    } else {
                                        new Handler(Looper.getMainLooper())
                                                .post(new CallbackRunnable(listener, progress));
                                    }
                                } else {
                                    listener.onProgress(progress);
                                }
                            }
                            // A report of 100 ends the transcode, so the session is dropped under
                            // the camera monitor, the same lock getSession takes. Later reports
                            // still publish event 65 but reach no session.
                            if (progressCommand.progress.completed == 100) {
                                synchronized (camera) {
                                    camera.session = null;
                                }
                            }
                        }
                    }
                };
                command.execute();
                break;
            }
            case 804: {
                synchronized (pendingCommands) {
                    // The list is cleared under its own lock, so every event 531 command still
                    // queued or running finds itself absent when its callback runs and publishes
                    // no event 43. Event 44 then goes to listeners with a null payload.
                    pendingCommands.clear();
                }
                CoreEvent coreEvent = new CoreEvent(44, null);
                EventBus.instance.publish(eventType, (EOSCamera) context, coreEvent);
                break;
            }
            case 806: {
                CoreEvent coreEvent = new CoreEvent(66, param);
                EventBus.instance.publish(eventType, (EOSCamera) context, coreEvent);
                break;
            }
            default:
                break;
        }
    }

    public static void handleObjectEvent(int event, final long ref, final Object context) {
        CoreEvent.EventType eventType = CoreEvent.EventType.EOS_CAMERA_EVENT;
        // Each case calls EdsRelease on the event ref, most right after queuing a command. The
        // default branch releases any non-zero ref, so unhandled event codes do not keep a
        // reference.
        switch (event) {
            case 514: {
                EOSCamera camera = (EOSCamera) context;
                int storageId = 0;
                // Volume info is read from the event ref on each pass, and volume.type holds a
                // storage id because loadVolumes builds each VolumeState from mStorageID.
                // storageId ends as the last id read successfully, or 0 if no read succeeded or
                // volumes is empty.
                for (VolumeState volume : camera.volumes) {
                    SDK.ObjectContainer container = new SDK.ObjectContainer();
                    if (SDK.EdsGetVolumeInfo(ref, container) == 0) {
                        storageId = ((SDK.VolumeInfo) container.get()).mStorageID;
                        // The lowest bit of the storage id is ignored when matching volumes
                        if ((volume.type & ~1) == (storageId & ~1)) {
                            // For example, types 0x00020000 and 0x00020001 match because both
                            // become 0x00020000 after masking. The matched volume takes the new
                            // ref as its handle, so later lookups by handle, such as retryRelease,
                            // find it.
                            volume.handle = ref;
                            volume.updateFromVolumeInfo((SDK.VolumeInfo) container.get());
                            // The directory tree is reloaded only for a database bound to volume
                            // type 0 or to exactly this storage id. Its items are cleared first,
                            // and the reload callback refills them only on success with a
                            // non-empty list, so otherwise the database is left empty.
                            if (camera.getDatabase() != null && (camera.getDatabase().volume.type == 0
                                    || camera.getDatabase().volume.type == storageId)) {
                                camera.getDatabase().setItems(null);
                                // The volume ref goes in the second argument here and in
                                // downloadDirectory, while cases 515 and 516 pass the event ref in
                                // the third.
                                AsyncCommand2 command = new EOSDirectoryTreeCommand(camera, ref, 0L);
                                command.callback = new CommandCallback() {
                                    @Override
                                    public final void onComplete(AsyncCommand2 finished) {
                                        if (finished.result.code == 0) {
                                            EOSCamera owner = ((CameraCommand) finished).camera;
                                            LinkedList items = ((EOSDirectoryTreeCommand) finished).items;
                                            if (items.size() != 0) {
                                                owner.getDatabase().setItems(items);
                                            }
                                        }
                                    }
                                };
                                CommandQueue.INSTANCE.enqueue(command);
                            }
                            // Event 46 carries the updated VolumeState for each matching volume,
                            // whether or not a reload was queued.
                            CoreEvent coreEvent = new CoreEvent(46, volume);
                            EventBus.instance.publish(eventType, context, coreEvent);
                        }
                    }
                }
                // Event 49 with change info 1 goes out only for a grouping database on the exact
                // storage id, because getActiveDatabase returns null otherwise. It also needs bit
                // 0 of the database's count to be set: a count of 3 qualifies and 2 does not.
                if (camera.getActiveDatabase() != null && camera.getActiveDatabase().volume.type == storageId
                        && (camera.getActiveDatabase().count & 1) != 0) {
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("EOS_ITEM_DATABASE", camera.getActiveDatabase());
                    extra.put("EOS_CHANGE_INFO", 1);
                    CoreEvent coreEvent = new CoreEvent(49, extra);
                    EventBus.instance.publish(eventType, context, coreEvent);
                }
                SDK.EdsRelease(ref);
                break;
            }
            case 515: {
                EOSCamera camera = (EOSCamera) context;
                // volumeScanning is set before the start notice (change info 512) is published, so
                // listeners that see the notice also see the flag. The callback later sends change
                // info 768 and clears the flag.
                camera.volumeScanning = true;
                if (camera.getActiveDatabase() != null) {
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("EOS_ITEM_DATABASE", camera.getActiveDatabase());
                    extra.put("EOS_CHANGE_INFO", 512);
                    CoreEvent coreEvent = new CoreEvent(49, extra);
                    EventBus.instance.publish(eventType, context, coreEvent);
                }
                AsyncCommand2 command = new EOSDirectoryTreeCommand(camera, 0L, ref);
                command.callback = new CommandCallback() {
                    @Override
                    public final void onComplete(AsyncCommand2 finished) {
                        CoreEvent.EventType type = CoreEvent.EventType.EOS_CAMERA_EVENT;
                        EOSCamera owner = ((EOSDirectoryTreeCommand) finished).camera;
                        if (finished.result.code == 0 && owner.getDatabase() != null) {
                            owner.getDatabase().dateIndex = null;
                            List newItems = ((EOSDirectoryTreeCommand) finished).items;
                            EOSItemDatabase database = owner.getDatabase();
                            long folderRef = ref;
                            LinkedList<CameraItem> existing = new LinkedList<>();
                            LinkedList<CameraItem> matched = new LinkedList<>();
                            LinkedList<CameraItem> added = new LinkedList<>();
                            // Without grouping, every item in the database is a candidate for
                            // removal. With grouping, only the children of the changed folder are,
                            // so items in other folders are never removed by this rescan.
                            if (!database.enableGrouping) {
                                existing.addAll(database.items);
                            } else {
                                database.collectChildren(folderRef, existing);
                            }
                            // Refresh the handles of items that are still present
                            for (CameraItem newItem : (List<CameraItem>) newItems) {
                                boolean found = false;
                                for (CameraItem item : existing) {
                                    // Items are matched by objectId. A matched item keeps its
                                    // object and receives the new data, image and thumbnail refs,
                                    // so listeners holding it see fresh refs.
                                    if (newItem.objectId != item.objectId) {
                                        continue;
                                    }
                                    item.setDataRef(newItem.dataRef);
                                    item.setImageRef(newItem.getImageRef());
                                    long sdkRef = newItem.getThumbRef();
                                    // The new thumbnail ref is retained before the old one is
                                    // released. When both are the same ref, its count therefore
                                    // never falls to zero in between, and each item holds one
                                    // reference to its current thumbnail.
                                    if (sdkRef != 0L) {
                                        SDK.EdsRetain(sdkRef);
                                    }
                                    long oldRef = item.thumbRef;
                                    if (oldRef != 0L) {
                                        SDK.EdsRelease(oldRef);
                                    }
                                    item.thumbRef = sdkRef;
                                    matched.add(item);
                                    found = true;
                                    break;
                                }
                                // New objects are added only when grouping is on; without grouping
                                // an unmatched new item is ignored. For example, with existing {1,
                                // 2} and new {1, 3} under grouping, item 1 is refreshed, 3 is
                                // added and 2 is removed.
                                if (database.enableGrouping && !found) {
                                    added.add(newItem);
                                }
                            }
                            // Matched items are taken out after the loop because existing cannot
                            // change while it is being iterated. What remains are the items that
                            // vanished from the folder.
                            existing.removeAll(matched);
                            for (CameraItem item : existing) {
                                database.removeItem(item);
                            }
                            for (CameraItem item : added) {
                                database.addItem(item);
                            }
                            // Removal happens before the event 40 notices, so listeners handling
                            // an item's removal already find it gone from the database. Items with
                            // mediaType 0 are removed without a notice.
                            for (CameraItem item : existing) {
                                if (item.mediaType != 0) {
                                    CoreEvent coreEvent = new CoreEvent(40, item);
                                    EventBus.instance.publish(type, context, coreEvent);
                                }
                            }
                            // Change info 8 is sent once for the whole batch, and only when
                            // something was removed and bit 3 of the grouping database's count is
                            // set. For example, a count of 12 qualifies and 4 does not.
                            if (existing.size() != 0 && owner.getActiveDatabase() != null
                                    && (owner.getActiveDatabase().count & 8) != 0) {
                                HashMap<String, Object> extra = new HashMap<>();
                                extra.put("EOS_ITEM_DATABASE", owner.getActiveDatabase());
                                extra.put("EOS_CHANGE_INFO", 8);
                                CoreEvent coreEvent = new CoreEvent(49, extra);
                                EventBus.instance.publish(type, context, coreEvent);
                            }
                        }
                        // This end notice runs even when the tree load failed or no database
                        // exists, so volumeScanning never stays true after a rescan callback.
                        if (owner != null) {
                            owner.volumeScanning = false;
                            if (owner.getActiveDatabase() != null) {
                                HashMap<String, Object> extra = new HashMap<>();
                                extra.put("EOS_ITEM_DATABASE", owner.getActiveDatabase());
                                extra.put("EOS_CHANGE_INFO", 768);
                                CoreEvent coreEvent = new CoreEvent(49, extra);
                                EventBus.instance.publish(type, context, coreEvent);
                            }
                        }
                    }
                };
                CommandQueue.INSTANCE.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 516: {
                AsyncCommand2 command = new EOSDirectoryTreeCommand((EOSCamera) context, 0L, ref, false);
                command.callback = new CommandCallback() {
                    @Override
                    public final void onComplete(AsyncCommand2 finished) {
                        CoreEvent.EventType type = CoreEvent.EventType.EOS_CAMERA_EVENT;
                        EOSDirectoryTreeCommand treeCommand = (EOSDirectoryTreeCommand) finished;
                        LinkedList items = treeCommand.items;
                        // Only the first returned item is handled; an empty result changes nothing
                        // and publishes nothing.
                        if (items.size() != 0) {
                            EOSCamera owner = treeCommand.camera;
                            CameraItem item = (CameraItem) items.get(0);
                            // An item can arrive before any directory load. In that case an empty
                            // database on a VolumeState with type 0 and handle 0 is created under
                            // the camera monitor to receive it.
                            if (owner.getDatabase() == null) {
                                EOSItemDatabase database = new EOSItemDatabase(new VolumeState(0, 0L), null, false);
                                synchronized (owner) {
                                    owner.itemDatabase = database;
                                }
                            }
                            if (owner.getDatabase() != null) {
                                owner.getDatabase().addItem(item);
                            }
                            if (item.mediaType != 0) {
                                CoreEvent coreEvent = new CoreEvent(39, item);
                                EventBus.instance.publish(type, ((CameraCommand) finished).camera, coreEvent);
                            }
                            if (owner.getActiveDatabase() != null) {
                                // Change info is 4 for a media item and 256 otherwise. It is sent
                                // only for a grouping database whose count is non-zero; for
                                // example, mediaType 1 with a count of 5 publishes change info 4.
                                int changeInfo = item.mediaType != 0 ? 4 : 256;
                                if (owner.getActiveDatabase().count != 0) {
                                    HashMap<String, Object> extra = new HashMap<>();
                                    extra.put("EOS_ITEM_DATABASE", owner.getActiveDatabase());
                                    extra.put("EOS_CHANGE_INFO", changeInfo);
                                    CoreEvent coreEvent = new CoreEvent(49, extra);
                                    EventBus.instance.publish(type, owner, coreEvent);
                                }
                            }
                        }
                    }
                };
                CommandQueue.INSTANCE.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 517: {
                AsyncCommand2 command = new CameraCommand((EOSCamera) context);
                // The work is done by ItemInfoLoader, which receives the ref and the camera
                // context. The command itself is a plain CameraCommand for this camera.
                command.callback = new ItemInfoLoader(ref, context);
                CommandQueue.INSTANCE.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 518: {
                AsyncCommand2 command = new CameraCommand((EOSCamera) context);
                command.callback = new CommandCallback() {
                    @Override
                    public final void onComplete(AsyncCommand2 finished) {
                        EOSCamera owner = ((CameraCommand) finished).camera;
                        CameraItem item;
                        if (owner.getDatabase() != null) {
                            // The item is looked up by the event ref. An item not in the database,
                            // or no database at all, ends the callback with no event.
                            item = owner.getDatabase().findItemById(ref);
                        } else {
                            item = null;
                        }
                        if (item != null) {
                            SDK.ObjectContainer container = new SDK.ObjectContainer();
                            // A failed attribute read keeps the old lock state, but event 38 is
                            // still published for the found item.
                            if (SDK.EdsGetAttribute(ref, container) == 0) {
                                item.setLocked(container.getInt());
                            }
                            CoreEvent coreEvent = new CoreEvent(38, item);
                            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, context, coreEvent);
                        }
                    }
                };
                CommandQueue.INSTANCE.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 519: {
                AsyncCommand2 command = new CameraCommand((EOSCamera) context);
                command.callback = new ThumbnailLoader(ref, context);
                CommandQueue.INSTANCE.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 520: {
                AsyncCommand2 command = new OpenDirectoryItemCommand((EOSCamera) context, ref);
                command.mode = 3;
                command.callback = new CommandCallback() {
                    @Override
                    public final void onComplete(AsyncCommand2 finished) {
                        // Event 41 carries the directory item the command opened and is addressed
                        // to the command's camera.
                        CoreEvent coreEvent = new CoreEvent(41, ((OpenDirectoryItemCommand) finished).directoryItem);
                        EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, ((CameraCommand) finished).camera, coreEvent);
                    }
                };
                CommandQueue.INSTANCE.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 526: {
                final EOSCamera camera = (EOSCamera) context;
                Looper looper = EOSCore.getCallbackLooper();
                Handler handler = new Handler(looper);
                // The retain and release cancel out, leaving the event's own reference in place.
                // retryRelease then runs 10 ms later on the callback looper, marks the volume busy
                // and releases that reference.
                SDK.EdsRetain(ref);
                SDK.EdsRelease(ref);
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        EOSCamera.retryRelease(camera, ref);
                    }
                }, 10L);
                break;
            }
            case 529: {
                AsyncCommand2 command = new CameraCommand((EOSCamera) context);
                command.callback = new CommandCallback() {
                    @Override
                    public final void onComplete(AsyncCommand2 finished) {
                        EOSCamera owner = ((CameraCommand) finished).camera;
                        SDK.ObjectContainer container = new SDK.ObjectContainer();
                        // The container is reused for every SDK call, so each get reads the output
                        // of the call just before it. Reordering these calls would read the wrong
                        // value.
                        if (SDK.EdsGetImportInfo(owner.cameraHandle, container) == 0) {
                            SDK.ImportInfo info = (SDK.ImportInfo) container.get();
                            LinkedList<CameraItem> items = new LinkedList<>();
                            // Indexes whose ref or info call fails are skipped. With
                            // mImportItemNum 3 and a failed second read, for example, the event
                            // carries two items; a list with no items publishes nothing.
                            for (int index = 0; index < info.mImportItemNum; index++) {
                                if (SDK.EdsGetImportItemRef(owner.cameraHandle, index, container) == 0) {
                                    long itemRef = container.getLong();
                                    if (SDK.EdsGetDirectoryItemInfo(itemRef, container) == 0) {
                                        SDK.DirectoryItemInfo itemInfo = (SDK.DirectoryItemInfo) container.get();
                                        CameraItem item = new CameraItem(itemInfo);
                                        // The item keeps the numeric ref as its data ref and the
                                        // parent's ref as its image ref. Each ref is released here
                                        // after it is stored.
                                        item.setDataRef(itemRef);
                                        SDK.EdsRelease(itemRef);
                                        if (SDK.EdsGetParent(itemRef, container) == 0) {
                                            long parentRef = container.getLong();
                                            item.setImageRef(parentRef);
                                            SDK.EdsRelease(parentRef);
                                        }
                                        if (SDK.EdsGetAttribute(itemRef, container) == 0) {
                                            item.setLocked(container.getInt());
                                        }
                                        items.add(item);
                                    }
                                }
                            }
                            if (items.size() > 0) {
                                FileItemList itemList = new FileItemList(items);
                                CoreEvent coreEvent = new CoreEvent(42, itemList);
                                EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, context, coreEvent);
                            }
                        }
                    }
                };
                CommandQueue.INSTANCE.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 531: {
                AsyncCommand2 command = new GetDirectoryItemInfoCommand((EOSCamera) context, ref);
                // The command is registered before its callback is set and before it is queued, so
                // the callback's removal check sees an event 804 that arrives at any later point.
                synchronized (pendingCommands) {
                    pendingCommands.add(command);
                }
                command.callback = new CommandCallback() {
                    @Override
                    public final void onComplete(AsyncCommand2 finished) {
                        SDK.ObjectContainer container = new SDK.ObjectContainer();
                        // The item is built from the event ref, not from the command's result. Its
                        // image ref and lock state are filled the same way as in case 529.
                        if (SDK.EdsGetDirectoryItemInfo(ref, container) == 0) {
                            SDK.DirectoryItemInfo info = (SDK.DirectoryItemInfo) container.get();
                            CameraItem item = new CameraItem(info);
                            item.setDataRef(ref);
                            if (SDK.EdsGetParent(ref, container) == 0) {
                                long parentRef = container.getLong();
                                item.setImageRef(parentRef);
                                SDK.EdsRelease(parentRef);
                            }
                            if (SDK.EdsGetAttribute(ref, container) == 0) {
                                item.setLocked(container.getInt());
                            }
                            // Only report requests that were not cancelled in the meantime
                            boolean pending;
                            synchronized (EOSCamera.pendingCommands) {
                                pending = EOSCamera.pendingCommands.remove(finished);
                            }
                            if (pending) {
                                CoreEvent coreEvent = new CoreEvent(43, item);
                                EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, context, coreEvent);
                            }
                        }
                    }
                };
                CommandQueue.INSTANCE.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 532: {
                SDK.ObjectContainer container = new SDK.ObjectContainer();
                if (SDK.EdsGetDirectoryItemInfo(ref, container) == 0) {
                    SDK.DirectoryItemInfo info = (SDK.DirectoryItemInfo) container.get();
                }
                SDK.EdsRelease(ref);
                break;
            }
            default:
                // Zero refs are skipped because there is nothing to release.
                if (ref != 0L) {
                    SDK.EdsRelease(ref);
                }
                break;
        }
    }

    public static void handlePropertyEvent(int event, int propertyId, int param, Object context) {
        CameraCommand command;
        // Only event 257 (property data) and event 258 (property description) create a command;
        // any other event code is dropped.
        if (event == 257) {
            GetPropertyDataCommand dataCommand = new GetPropertyDataCommand((EOSCamera) context, propertyId, param);
            command = dataCommand;
            command.mode = 2;
            command.callback = new CommandCallback() {
                @Override
                public final void onComplete(AsyncCommand2 finished) {
                    GetPropertyDataCommand getCommand = (GetPropertyDataCommand) finished;
                    int id = getCommand.propertyId;
                    Object value;
                    // With keepResult and a value, listeners get a fresh PropertyValue built with
                    // the holder's data type rather than the holder itself. Otherwise
                    // notifyPropertyChanged publishes the holder. In both cases, an id with no
                    // holder publishes nothing.
                    if (getCommand.keepResult && (value = getCommand.result2) != null) {
                        EOSCamera owner = ((CameraCommand) finished).camera;
                        PropertyValue holder = owner.getPropertyHolder(id);
                        if (holder != null) {
                            PropertyValue updated = PropertyValue.create(id, holder.dataType, value);
                            CoreEvent coreEvent = new CoreEvent(35, updated);
                            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, owner, coreEvent);
                        }
                    } else {
                        ((CameraCommand) finished).camera.notifyPropertyChanged(id);
                    }
                    // A successful read of 1280 also drives LiveViewThread. A non-zero flags value
                    // sets its state to 1 and wakes it under its own monitor, while zero calls
                    // startDownloadFrames; both then call updateTransferState.
                    if (id == 1280 && finished.result.code == 0) {
                        PropertyValue holder = ((CameraCommand) finished).camera.getPropertyHolder(id);
                        if (holder != null) {
                            if (((TransferFlags) holder.getValue()).flags != 0) {
                                LiveViewThread thread = LiveViewThread.instance;
                                synchronized (thread) {
                                    thread.state = 1;
                                    thread.notify();
                                }
                            } else {
                                LiveViewThread.instance.startDownloadFrames();
                            }
                            LiveViewThread.instance.updateTransferState();
                        }
                    }
                }
            };
            // Property 8193 runs at once, outside the queue, with keepResult set. Its value
            // reaches listeners as a new PropertyValue, and only when debug mode makes
            // getPropertyHolder return a holder for it.
            if (propertyId == 8193) {
                command.setActive(true);
                dataCommand.keepResult = true;
                command.execute();
                return;
            }
        } else if (event == 258) {
            command = new GetPropertyDescCommand((EOSCamera) context, propertyId);
            command.mode = 2;
            command.callback = new CommandCallback() {
                @Override
                public final void onComplete(AsyncCommand2 finished) {
                    CameraCommand cameraCommand = (CameraCommand) finished;
                    // Event 36 carries the holder after the description command has run; an id
                    // with no holder gives a null payload.
                    PropertyValue holder = cameraCommand.camera.getPropertyHolder(((GetPropertyDescCommand) finished).propertyId);
                    CoreEvent coreEvent = new CoreEvent(36, holder);
                    EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, cameraCommand.camera, coreEvent);
                }
            };
        } else {
            command = null;
        }
        if (command != null) {
            // When the camera is not connected, the command runs synchronously on the calling
            // thread through doWork and finish(true) instead of being queued; otherwise it waits
            // its turn in CommandQueue.
            if (!((EOSCamera) context).connected) {
                command.doWork();
                command.finish(true);
            } else {
                CommandQueue.INSTANCE.enqueue(command);
            }
        }
    }

    public static void final_error_callback(final ErrorCallback callback, final ResultCode error) {
        if (callback != null) {
            // This is the delivery rule for every result callback. While EOSCore's sub thread
            // runs, the callback is called on the main thread: directly when already there, and
            // posted otherwise. When it does not run, the callback is called on the current
            // thread. A null callback is ignored.
            if (EOSCore.isSubThreadRunning()) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(error);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onResult(error);
                        }
                    });
                }
            } else {
                callback.onResult(error);
            }
        }
    }

    public static void final_callback(final ResultCallback callback, final ResultCode error, final Object param) {
        if (callback != null) {
            // Same delivery rule as final_error_callback, passing the value along with the result.
            if (EOSCore.isSubThreadRunning()) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(error, param);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onResult(error, param);
                        }
                    });
                }
            } else {
                callback.onResult(error, param);
            }
        }
    }

    public boolean isSupported() {
        // legacyFlag and the nine codes below return false. Every other code returns true,
        // including -1 before openSession reads the model.
        if (legacyFlag) {
            return false;
        }
        switch (modelCode) {
            case -2147483287:
            case -2147483248:
            case -2147483112:
            case -2147483056:
            case -2147483039:
            case -2147483031:
            case -2147483007:
            case -2147483003:
            case -2147482844:
                return false;
            default:
                return true;
        }
    }

    public boolean isModelKnown() {
        // The first nine codes are the ones isSupported rejects, and this switch adds fourteen
        // more. Listed codes return false and every other code, including -1, returns true.
        switch (modelCode) {
            case -2147483287:
            case -2147483248:
            case -2147483112:
            case -2147483056:
            case -2147483039:
            case -2147483031:
            case -2147483007:
            case -2147483003:
            case -2147482844:
            case -2147482521:
            case 60227584:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 68157440:
            case 68419584:
            case 68550656:
            case 68616192:
            case 68681728:
            case 1074258372:
                return false;
            default:
                return true;
        }
    }

    public final boolean supportsRemoteCapture() {
        // downloadSubImage uses this check and fails with 268435975 for any code not listed here.
        switch (modelCode) {
            case -2147482591:
            case -2147482588:
            case -2147482584:
            case -2147482573:
            case -2147482571:
            case -2147482570:
            case -2147482569:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482521:
            case -2147482520:
            case -2147482495:
            case 1042:
            case 2049:
            case 2052:
            case 2053:
            case 2056:
            case 2065:
            case 2066:
            case 1073742360:
                return true;
            default:
                return false;
        }
    }

    public boolean isRestrictedModel() {
        int model = modelCode;
        // True for six codes. Each of them also gets 4 from getFeatureLevel and 2 from
        // getCapabilityLevel.
        return model == 60227584 || model == 67174400 || model == 67436544 || model == 68157440 || model == 68616192 || model == 68681728;
    }

    /**
     * The size code of the current image quality (prop 256): bits 8 to 15, or the top byte when the
     * low 16 bits are 0xFF0F, as in the quality codes of EOSData.EOSAbailableImageData. -1 before
     * prop 256 is read.
     */
    public final int getImageSizeCode() {
        Object quality = prop256.getValue();
        if (!(quality instanceof Integer)) {
            return -1;
        }
        int q = (Integer) quality;
        // For example, 0x00000503 gives 5 from bits 8 to 15, and 0x0300FF0F gives 3 from the top
        // byte.
        return (q & 0xFFFF) == 0xFF0F ? (q & 0xFF000000) >> 24 : (q & 0xFF00) >> 8;
    }

    public final PropertyValue getPropertyHolder(int propertyId) {
        // Ids in this first switch are served in every mode. 16778319 gets a new PropertyValue
        // built from nickName on each call, so setting a value on it changes nothing stored;
        // updatePropertyValue writes nickName directly for that id.
        switch (propertyId) {
            case 8:
                return prop8;
            case 9:
                return prop9;
            case 12:
                return prop12;
            case 256:
                return prop256;
            case 262:
                return prop262;
            case 1024:
                return prop1024;
            case 1025:
                return prop1025;
            case 1026:
                return prop1026;
            case 1027:
                return prop1027;
            case 1028:
                return prop1028;
            case 1029:
                return prop1029;
            case 1030:
                return prop1030;
            case 1031:
                return prop1031;
            case 1034:
                return prop1034;
            case 1046:
                return prop1046;
            case 1092:
                return prop1092;
            case 1280:
                return prop1280;
            case 1281:
                return prop1281;
            case 1294:
                return prop1294;
            case 1296:
                return prop1296;
            case 1536:
                return prop1536;
            case 1537:
                return prop1537;
            case 16777282:
                return prop16777282;
            case 16778261:
                return prop16778261;
            case 16778274:
                return prop16778274;
            case 16778319:
                return PropertyValue.create(16778319, 4, nickName);
            case 16778755:
                return prop16778755;
            case 16778756:
                return prop16778756;
            default:
                break;
        }
        // The remaining properties are only served in debug mode
        if (!debugMode) {
            return null;
        }
        // Id 21 is likewise built from serialNumber on each call, and 16778519 shares the prop8205
        // holder. 16778322 and 16778363 are created lazily into extraProp. Any id in neither
        // switch returns null, which callers treat as nothing to publish or store.
        switch (propertyId) {
            case 21:
                return PropertyValue.create(21, 4, serialNumber);
            case 1541:
                return prop1541;
            case 8193:
                return prop8193;
            case 8195:
                return prop8195;
            case 8197:
                return prop8197;
            case 8198:
                return prop8198;
            case 8199:
                return prop8199;
            case 8200:
                return prop8200;
            case 8202:
                return prop8202;
            case 8203:
                return prop8203;
            case 8205:
                return prop8205;
            case 8206:
                return prop8206;
            case 8208:
                return prop8208;
            case 8209:
                return prop8209;
            case 8210:
                return prop8210;
            case 8211:
                return prop8211;
            case 8212:
                return prop8212;
            case 8213:
                return prop8213;
            case 8214:
                return prop8214;
            case 8215:
                return prop8215;
            case 8216:
                return prop8216;
            case 8217:
                return prop8217;
            case 8218:
                return prop8218;
            case 8219:
                return prop8219;
            case 8221:
                return prop8221;
            case 8222:
                return prop8222;
            case 8226:
                return prop8226;
            case 8227:
                return prop8227;
            case 8228:
                return prop8228;
            case 8230:
                return prop8230;
            case 8231:
                return prop8231;
            case 8232:
                return prop8232;
            case 8233:
                return prop8233;
            case 8234:
                return prop8234;
            case 8235:
                return prop8235;
            case 8236:
                return prop8236;
            case 8237:
                return prop8237;
            case 8238:
                return prop8238;
            case 8239:
                return prop8239;
            case 8240:
                return prop8240;
            case 8241:
                return prop8241;
            case 8242:
                return prop8242;
            case 8243:
                return prop8243;
            case 16777238:
                return prop16777238;
            case 16777239:
                return prop16777239;
            case 16777240:
                return prop16777240;
            case 16777241:
                return prop16777241;
            case 16777254:
                return prop16777254;
            case 16777768:
                return prop16777768;
            case 16778128:
                return prop16778128;
            case 16778129:
                return prop16778129;
            case 16778130:
                return prop16778130;
            case 16778131:
                return prop16778131;
            case 16778132:
                return prop16778132;
            case 16778133:
                return prop16778133;
            case 16778134:
                return prop16778134;
            case 16778272:
                return prop16778272;
            case 16778275:
                return prop16778275;
            case 16778277:
                return prop16778277;
            case 16778279:
                return prop16778279;
            case 16778280:
                return prop16778280;
            case 16778281:
                return prop16778281;
            case 16778289:
                return prop16778289;
            case 16778291:
                return prop16778291;
            case 16778296:
                return prop16778296;
            case 16778302:
                return prop16778302;
            case 16778303:
                return prop16778303;
            case 16778304:
                return prop16778304;
            case 16778305:
                return prop16778305;
            case 16778311:
                return prop16778311;
            case 16778317:
                return prop16778317;
            case 16778321:
                return prop16778321;
            case 16778322:
                if (extraProp == null) {
                    extraProp = new PropertyValue(16778322, 13);
                }
                return extraProp;
            case 16778324:
                return prop16778324;
            case 16778328:
                return prop16778328;
            case 16778329:
                return prop16778329;
            case 16778331:
                return prop16778331;
            case 16778339:
                return prop16778339;
            case 16778341:
                return prop16778341;
            case 16778342:
                return prop16778342;
            case 16778343:
                return prop16778343;
            case 16778346:
                return prop16778346;
            case 16778347:
                return prop16778347;
            case 16778351:
                return prop16778351;
            case 16778357:
                return prop16778357;
            case 16778359:
                return prop16778359;
            case 16778360:
                return prop16778360;
            case 16778361:
                return prop16778361;
            case 16778362:
                return prop16778362;
            case 16778363:
                if (extraProp == null) {
                    extraProp = new PropertyValue(16778363, 14);
                }
                return extraProp;
            case 16778366:
                return prop16778366;
            case 16778511:
                return prop16778511;
            case 16778519:
                return prop8205;
            case 16780931:
                return prop16780931;
            default:
                return null;
        }
    }

    public ResultCode fetchProperty(int propertyId) {
        ResultCode result;
        try {
            // The read blocks until the queue has run the command. A disconnected camera gives
            // ERROR_BUSY, an SdkException gives its own error, and any other exception gives
            // ERROR_FAILED; most operations below follow the same pattern.
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            AsyncCommand2 command = new GetPropertyDataCommand(this, propertyId);
            command.mode = 2;
            command.callback = new CameraCommandCallback(this);
            result = CommandQueue.INSTANCE.submitAndWait(command);
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        return result;
    }

    public int getPhotoCount() {
        synchronized (prop16777282) {
            // The first element of the int array held by 16777282 is the count; an unset value
            // gives 0.
            if (prop16777282.getValue() != null) {
                return ((int[]) prop16777282.getValue())[0];
            }
            return 0;
        }
    }

    public final synchronized CameraSession getSession() {
        return session;
    }

    public int getFeatureLevel() {
        // Returns a level from 1 to 6. legacyFlag gives 3, listed codes give 2, 4, 5 or 6, and
        // unlisted codes, including -1, give 1. For code 1073742360, a value of 2 in property 1281
        // gives 5 and anything else gives 2; that value must already be read because it is
        // unboxed.
        if (legacyFlag) {
            return 3;
        }
        switch (modelCode) {
            case -2147482591:
            case -2147482588:
            case -2147482573:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482520:
            case -2147482495:
            case 1042:
            case 2065:
            case 2066:
            case 57933824:
            case 58982400:
            case 60030976:
            case 60293120:
            case 67567616:
                return 2;
            case -2147482521:
                return 6;
            case 2049:
            case 2052:
            case 2053:
            case 2056:
            case 60227584:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 68157440:
            case 68419584:
            case 68550656:
            case 68616192:
            case 68681728:
                return 4;
            case 1073742356:
            case 1074258372:
                return 5;
            case 1073742360:
                if (((Integer) prop1281.getValue()).intValue() == 2) {
                    return 5;
                }
                return 2;
            default:
                return 1;
        }
    }

    public final int getCapabilityLevel() {
        // legacyFlag and the listed codes give 2; every other code, including -1, gives 1.
        if (legacyFlag) {
            return 2;
        }
        switch (modelCode) {
            case -2147482999:
            case -2147482809:
            case -2147482795:
            case -2147482750:
            case -2147482733:
            case -2147482623:
            case -2147482620:
            case -2147482590:
            case -2147482574:
            case 57933824:
            case 58982400:
            case 60030976:
            case 60227584:
            case 60293120:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 67567616:
            case 68157440:
            case 68419584:
            case 68550656:
            case 68616192:
            case 68681728:
                return 2;
            default:
                return 1;
        }
    }

    public int getMaxChunkSize() {
        // Returns 2 for one code, 6 for nine codes and 15 for all others, including before the
        // model is read.
        int model = modelCode;
        if (model == -2147482840) {
            return 2;
        }
        if (model == 60358656 || model == 67174400 || model == 67239936 || model == 67305472 || model == 67436544
                || model == 67502080 || model == 68419584 || model == 68550656 || model == 68616192) {
            return 6;
        }
        return 15;
    }

    public int getUsbProductId(int device) {
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        SDK.EdsGetDeviceUsbProductID(device, container);
        // An empty container, such as after a failed SDK call, gives 0.
        return container.get() != null ? container.getInt() : 0;
    }

    public UcMode getUcMode() {
        return UcMode.EOS_UC_MODE_NONE;
    }

    public Date getCameraDate() {
        // The cast yields null until property 16777238 has been read. downloadDirectory calls
        // getTime on the result whenever 16777282 holds a value.
        return (Date) prop16777238.getValue();
    }

    public final ResultCode downloadDirectory(final VolumeState target) {
        ResultCode result = ResultCode.NO_ERROR;
        try {
            // Preconditions are checked in order: a connection, no grouping database (otherwise
            // ERROR_CANCEL), a target volume, and either a photo count of zero or a target already
            // marked busy. The last two fail with 268435970.
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            EOSItemDatabase database = itemDatabase;
            SdkException.throwIf(database != null && database.enableGrouping, ResultCode.ERROR_CANCEL);
            SdkException.throwIfNull(new ResultCode(1, 268435970), target);
            final boolean removed;
            synchronized (target) {
                // removed captures the busy flag at the start, so the callback can tell whether
                // the volume turned busy while the tree was loading.
                removed = target.busy;
            }
            SdkException.throwIf(getPhotoCount() != 0 && !removed, new ResultCode(1, 268435970));
            Class<?> commandClass = loadClassSafe("com.fenrovex.eos.EOSDirectoryTreeCommand");
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = EOSCamera.class;
            // The chained assignment makes both ref slots long.class, matching the constructor
            // that takes the camera and two long refs. The volume handle goes first and 0 for the
            // second ref.
            parameterTypes[2] = parameterTypes[1] = long.class;
            AsyncCommand2 command = (EOSDirectoryTreeCommand) commandClass.getConstructor(parameterTypes).newInstance(this, target.handle, 0L);
            command.mode = 2;
            command.callback = new CommandCallback() {
                @Override
                public final void onComplete(AsyncCommand2 finished) {
                    EOSDirectoryTreeCommand treeCommand = (EOSDirectoryTreeCommand) finished;
                    // Nothing is stored and no event is published when the camera disconnected
                    // meanwhile or the load failed.
                    if (treeCommand.camera.connected && treeCommand.result.code == 0) {
                        EOSItemDatabase.FilterSpec filter = null;
                        if (EOSCamera.this.prop16777282.getValue() != null) {
                            // Time zone offset is reported in minutes
                            long offset = (short) ((EOSCamera.this.prop16777239.getValue() != null
                                    ? ((Integer) EOSCamera.this.prop16777239.getValue()).intValue() : 0) & 0xffff) * 60;
                            EOSCamera camera = EOSCamera.this;
                            int summerTime;
                            synchronized (camera.prop16777240) {
                                if (camera.prop16777240.getValue() != null) {
                                    summerTime = (Integer) camera.prop16777240.getValue();
                                } else {
                                    summerTime = 0;
                                }
                            }
                            // The low 16 bits of 16777239 are read as a signed short and turned
                            // into seconds, plus one hour when 16777240 is 1. For example, 0xFFC4
                            // is -60 minutes, giving -3600 s, or 0 s with summer time. A value of
                            // 540 with summer time gives 36000 s, moving the date ten hours later.
                            long totalOffset = summerTime == 1 ? offset + 3600L : offset;
                            Date date = new Date(totalOffset * 1000L + EOSCamera.this.getCameraDate().getTime());
                            // The filter pairs the count array from 16777282 with the adjusted
                            // camera date. Without that array, the new database gets a null
                            // filter.
                            filter = new EOSItemDatabase.FilterSpec((int[]) EOSCamera.this.prop16777282.getValue(), date);
                        }
                        // The swap happens under the camera monitor, the lock that getDatabase and
                        // getActiveDatabase take, so readers see either the old database or the
                        // new one with its items already set.
                        synchronized (EOSCamera.this) {
                            EOSCamera camera = EOSCamera.this;
                            EOSItemDatabase oldDatabase = camera.itemDatabase;
                            try {
                                Class<?> databaseClass = camera.loadClass("com.fenrovex.eos.EOSItemDatabase");
                                EOSCamera.this.itemDatabase = (EOSItemDatabase) databaseClass.getConstructor(VolumeState.class,
                                        EOSItemDatabase.FilterSpec.class).newInstance(target, filter);
                            } catch (Exception e) {}
                            if (oldDatabase != null) {
                                // Old items are kept first, and a tree item is added only when no
                                // old item shares its hashCode. For example, old {h1, h2} and tree
                                // {h2, h3} give {h1, h2, h3}, keeping the old h2 object.
                                SparseArray<CameraItem> keepItems = new SparseArray<>();
                                ArrayList<CameraItem> newItems = new ArrayList<>();
                                LinkedList<CameraItem> oldItems = new LinkedList<>();
                                // The old list is copied under its own lock, so concurrent changes
                                // to it do not disturb the merge.
                                synchronized (oldDatabase.items) {
                                    oldItems.addAll(oldDatabase.items);
                                }
                                newItems.addAll(oldItems);
                                for (CameraItem item : newItems) {
                                    keepItems.put(item.hashCode(), item);
                                }
                                for (CameraItem item : treeCommand.items) {
                                    if (keepItems.get(item.hashCode()) == null) {
                                        newItems.add(item);
                                    }
                                }
                                EOSCamera.this.itemDatabase.setItems(newItems);
                            } else {
                                EOSCamera.this.itemDatabase.setItems(treeCommand.items);
                            }
                        }
                        // Event 47 publishes whichever database is now stored.
                        CoreEvent event = new CoreEvent(47, EOSCamera.this.itemDatabase);
                        EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, ((CameraCommand) finished).camera, event);
                        if (!removed) {
                            boolean nowRemoved;
                            synchronized (target) {
                                nowRemoved = target.busy;
                            }
                            // The volume went away while the tree was loading
                            if (nowRemoved) {
                                // The handle is retained first because retryRelease releases it
                                // once at the end.
                                SDK.EdsRetain(target.handle);
                                EOSCamera.retryRelease(EOSCamera.this, target.handle);
                            }
                        }
                    }
                }
            };
            CommandQueue.INSTANCE.enqueue(command);
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        return result;
    }

    public boolean isDownloadable(CameraItem item) {
        CameraItem.ItemFormat format = item.format;
        // Five formats are refused; every other format counts as downloadable.
        return format != CameraItem.ItemFormat.EOS_FORMAT_UNKNOWN && format != CameraItem.ItemFormat.EOS_FORMAT_CRM
                && format != CameraItem.ItemFormat.EOS_FORMAT_MOV && format != CameraItem.ItemFormat.EOS_FORMAT_CRW
                && format != CameraItem.ItemFormat.EOS_FORMAT_AVI;
    }

    public final ResultCode lock(boolean wait) {
        ResultCode result = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            // lock sends 0 as the first argument and unlock sends 1. The second argument here is 1
            // when wait is true and 0 otherwise.
            AsyncCommand2 command = new SendStatusCommand(this, 0, wait ? 1 : 0);
            command.callback = new CommandCallback() {
                @Override
                public final void onComplete(AsyncCommand2 finished) {
                    if (((SendStatusCommand) finished).result.code == 0) {
                        EOSCamera.this.lockCount++;
                    }
                }
            };
            // Only the outermost lock talks to the camera. With lockCount 0 the command is sent
            // and its callback raises the count to 1 on success, while with lockCount 2 the count
            // simply becomes 3. The check and the send happen under the instance monitor, so two
            // callers cannot both see 0.
            synchronized (this) {
                int count = lockCount;
                if (count == 0) {
                    result = CommandQueue.INSTANCE.submitAndWait(command);
                } else {
                    lockCount = count + 1;
                }
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        return result;
    }

    public void lock() {
        lock(false);
    }

    public final void notifyPropertyChanged(int propertyId) {
        // Listeners get the stored holder itself; ids without a holder publish nothing.
        PropertyValue holder = getPropertyHolder(propertyId);
        if (holder != null) {
            CoreEvent event = new CoreEvent(35, holder);
            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, this, event);
        }
    }

    public void requestVolumeInfo(long volume) {
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            // The task runs directly, outside the queue. Every failure, including a disconnected
            // camera, is dropped without any report.
            PartialTransferTask command = new PartialTransferTask(this, volume);
            command.mode = 2;
            command.callback = new CameraResultListener(this);
            command.setActive(false);
            command.execute();
        } catch (SdkException e) {
        } catch (Exception e) {
        }
    }

    public final void estimateFileSize(CameraItem item, ResultCallback callback) {
        try {
            // Early failures return without calling callback; a result reaches it only through
            // EstimateSizeListener once the queued command completes.
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            SdkException.throwIfNull(new ResultCode(1, 268435971), item);
            Long dataRef = item.dataRef;
            SdkException.throwIfNull(new ResultCode(1, 268435971), dataRef);
            AsyncCommand2 command = (EOSRequestEstimateTranscodeSizeCommand) loadCommandClass(item,
                    "com.fenrovex.eos.EOSRequestEstimateTranscodeSizeCommand").getConstructor(EOSCamera.class, CameraItem.class)
                    .newInstance(this, item);
            command.mode = 2;
            command.callback = new EstimateSizeListener(this, callback);
            CommandQueue.INSTANCE.enqueue(command);
        } catch (SdkException e) {
        } catch (Exception e) {
        }
    }

    public final void applyPropertyValue(int propertyId, Object value) {
        // Only ids 21 and 1104 store anything. The other listed ids are only cast to their
        // expected types, so a value of another type throws ClassCastException to the caller.
        switch (propertyId) {
            case 16:
                ((Integer) value).intValue();
                break;
            case 21:
                serialNumber = (String) value;
                break;
            case 101:
            case 1037:
            case 16777235: {
                String text = (String) value;
                break;
            }
            case 1104:
                serialNumberEx = (String) value;
                break;
            case 16778313: {
                EOSData.EOSErrorHistory history = (EOSData.EOSErrorHistory) value;
                break;
            }
            case 16778314: {
                EOSData.EOSLensExchangeHistory history = (EOSData.EOSLensExchangeHistory) value;
                break;
            }
            case 16778315: {
                EOSData.EOSStroboExchangeHistory history = (EOSData.EOSStroboExchangeHistory) value;
                break;
            }
            case 16778320: {
                EOSData.EOSShutterReleaseCounter counter = (EOSData.EOSShutterReleaseCounter) value;
                break;
            }
            default:
                break;
        }
    }

    public final void setTransferEnabled(int mode) {
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            PropertyValue holder = prop1280;
            SdkException.throwIfNull(ResultCode.ERROR_GENERIC, holder);
            // An absent value is replaced with TransferFlags(0), so there is always a counter to
            // set. The mode is written into that counter, and LiveViewThread then re-reads the
            // transfer state.
            if (prop1280.getValue() == null) {
                prop1280.setValue(new TransferFlags(0));
            }
            ((TransferFlags) prop1280.getValue()).counter.set(mode);
            LiveViewThread.instance.updateTransferState();
        } catch (SdkException e) {
        } catch (Exception e) {
        }
    }

    public final void updatePropertyValue(int propertyId, Object value) {
        // Values are converted per id before storing, and ids without a holder are dropped. For
        // 16778519, which getPropertyHolder maps only in debug mode, the prop8205 holder gets 0
        // when the value is null or odd and 1 when it is even: 6 stores 1 and 7 stores 0.
        PropertyValue holder = getPropertyHolder(propertyId);
        if (holder != null) {
            if (propertyId == 1280) {
                holder.setValue(new TransferFlags(value));
            } else if (propertyId == 16778275) {
                ((Integer) value).intValue();
                holder.setValue(new IntPairReader());
            } else if (propertyId == 16778319) {
                // The holder here is a temporary built from nickName, so the new name is kept in
                // the field and nothing is stored in the holder.
                nickName = value.toString();
            } else if (propertyId == 16778305) {
                holder.setValue(new IntPairReader((byte[]) value));
            } else if (propertyId == 16777768) {
                holder.setValue(new ImageFormatMapper((int[]) value).formats);
            } else if (propertyId == 16778322) {
                holder.setValue(new IntTripleReader((byte[]) value));
            } else if (propertyId == 16778363) {
                holder.setValue(new EOSData.EOSHeaderData((byte[]) value));
            } else if (propertyId == 16778519) {
                holder.setValue(value == null || (((Integer) value).intValue() & 1) != 0 ? 0 : 1);
            } else {
                holder.setValue(value);
                if (propertyId == 9) {
                    EOSData.EOSCustomFunction function = (EOSData.EOSCustomFunction) value;
                    // Property 9 values also index customFunctions by function code.
                    customFunctions.put(function.functionCode, function);
                } else if (propertyId == 1046) {
                    ((Integer) value).intValue();
                }
            }
        }
    }

    public ResultCode getProperty(PropertyValue prop, boolean wait, final ErrorCallback callback) {
        ResultCode result = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            // This sends the holder's current value to the camera with a SetPropertyCommand, so
            // the caller sets the value first; a null value fails with ERROR_GENERIC. Mode 1 is
            // used for 1296 and mode 2 for every other id.
            SdkException.throwIfNull(ResultCode.ERROR_GENERIC, prop.getValue());
            AsyncCommand2 command = new SetPropertyCommand(this, prop.propertyId, prop.dataType, prop.getValue());
            command.mode = prop.propertyId == 1296 ? 1 : 2;
            command.callback = new CommandCallback() {
                @Override
                public final void onComplete(AsyncCommand2 finished) {
                    SetPropertyCommand setCommand = (SetPropertyCommand) finished;
                    // On failure the holder is published again as event 35. The result then goes
                    // to callback through final_error_callback, on success as well.
                    if (setCommand.result.code != 0) {
                        EOSCamera.this.notifyPropertyChanged(setCommand.propertyId);
                    }
                    ErrorCallback listener = callback;
                    if (listener != null) {
                        EOSCamera.final_error_callback(listener, setCommand.result);
                    }
                }
            };
            if (wait) {
                result = CommandQueue.INSTANCE.submitAndWait(command);
            } else {
                CommandQueue.INSTANCE.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        return result;
    }

    public ResultCode openSession() {
        ResultCode result = ResultCode.NO_ERROR;
        boolean usbAttached = false;
        long cameraList = 0L;
        // A connected camera returns ERROR_CANCEL at once, before any cleanup, so the existing
        // handles are untouched.
        if (connected) {
            return ResultCode.ERROR_CANCEL;
        }
        try {
            connected = false;
            String usb = usbId;
            // usbAttached records that this call opened the USB adapter, so the cleanup below
            // closes it only in that case.
            if (usb != null && !usb.isEmpty()) {
                usbAttached = true;
                SdkException.checkResult(EOSUSBAdapter.INSTANCE.open());
            }
            SDK.ObjectContainer container = new SDK.ObjectContainer();
            SdkException.checkResult(SDK.EdsGetCameraList(container));
            cameraList = container.getLong();
            SdkException.checkResult(SDK.EdsGetChildCount(cameraList, container));
            int count = container.getInt();
            long camera = 0L;
            // Pick the camera whose MAC address or USB product id matches the detected one
            for (int index = 0; index < count; index++) {
                SdkException.checkResult(SDK.EdsGetChildAtIndex(cameraList, index, container));
                camera = container.getLong();
                // With EOSCore.cameraEventFlag set, no child is tested or released, so the loop
                // ends holding the last child. With two children, for example, the one at index 1
                // is chosen.
                if (EOSCore.cameraEventFlag) {
                    continue;
                }
                // A child is kept when its UPnP MAC address equals macAddress or its USB product
                // id equals usbId read as hexadecimal; for example, "1A2B" gives 6699. Only when
                // both tests fail is the child released and zeroed.
                if ((SDK.EdsGetUPnPDeviceInfo(camera, container) != 0
                        || !((SDK.UPnPDeviceInfo) container.get()).mMacAddress.equals(macAddress))
                        && (SDK.EdsGetUSBDeviceInfo(camera, container) != 0
                        || ((SDK.USBDeviceInfo) container.get()).mProductId != Integer.parseInt(usbId, 16))) {
                    SDK.EdsRelease(camera);
                    camera = 0L;
                    continue;
                }
                break;
            }
            if (camera == 0L) {
                // No match, or an empty list, fails with 268435711 and leads to the cleanup below.
                throw new SdkException(new ResultCode(1, 268435711));
            }
            // The handle is stored before any later step can fail, so the cleanup below can
            // unregister the handlers and release it.
            cameraHandle = camera;
            SdkException.checkResult(SDK.EdsSetPropertyData(camera, 16777216, 8929, 9, 3155));
            // The three handlers are registered by class path and static method name, with this
            // camera as the context argument, so the handlers cast context to EOSCamera. Their
            // bases 256, 512 and 768 match the event code families they switch on.
            SdkException.checkResult(SDK.EdsSetPropertyEventHandler(camera, 256, "com/fenrovex/eos/EOSCamera",
                    "handlePropertyEvent", this));
            SdkException.checkResult(SDK.EdsSetObjectEventHandler(camera, 512, "com/fenrovex/eos/EOSCamera",
                    "handleObjectEvent", this));
            SdkException.checkResult(SDK.EdsSetCameraStateEventHandler(camera, 768, "com/fenrovex/eos/EOSCamera",
                    "handleCameraStateEvent", this));
            SdkException.checkResult(SDK.EdsOpenSession(camera));
            // Volumes are loaded before connected turns true, so operations allowed once connected
            // find a volume list.
            loadVolumes();
            connected = true;
            SDK.EdsGetBleAddress(camera, container);
            ((Long) container.get()).longValue();
            // modelCode stays -1 if the model property cannot be read.
            if (SDK.EdsGetPropertyData(camera, 16777217, 0, container) == 0) {
                modelCode = (Integer) container.get();
            }
            if (SDK.EdsGetPropertyData(camera, 7, 0, container) == 0) {
                String firmware = (String) container.get();
            }
            int model;
            // The MAC address is read only when legacyFlag is false and the model is not one of
            // nine listed codes; otherwise the value from the detection map stays.
            boolean readMacAddress = !legacyFlag && (model = modelCode) != 57933824 && model != 58982400 && model != 60227584
                    && model != 60358656 && model != 67174400 && model != 67239936 && model != 67305472
                    && model != 67436544 && model != 67502080;
            if (readMacAddress && SDK.EdsGetPropertyData(camera, 96, 0, container) == 0) {
                byte[] bytes = (byte[]) container.get();
                // Each of the first six bytes becomes two uppercase hex digits, joined by colons,
                // so bytes 0x0A and 0xFF become 0A:FF. Fewer than six bytes makes the array access
                // throw, which ends in ERROR_FAILED and the cleanup.
                macAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                        Integer.valueOf(bytes[0] & 0xff), Integer.valueOf(bytes[1] & 0xff),
                        Integer.valueOf(bytes[2] & 0xff), Integer.valueOf(bytes[3] & 0xff),
                        Integer.valueOf(bytes[4] & 0xff), Integer.valueOf(bytes[5] & 0xff));
            }
            if (SDK.EdsGetPropertyData(camera, 2, 0, container) == 0) {
                // A readable name property replaces the name from the detection map.
                cameraName = (String) container.get();
            }
            // Absent cache directories are created one by one; a failure on one neither stops the
            // others nor fails the session.
            for (int index = 0; index < 4; index++) {
                try {
                    File dir = new File(EOSCore.INSTANCE.context.getFilesDir(), cacheDirNames[index]);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                } catch (Exception e) {}
            }
            EOSCore core = EOSCore.INSTANCE;
            imageDir = core.context.getFilesDir().getPath() + "/EOSImage";
            imageSecondDir = core.context.getFilesDir().getPath() + "/EOSImageSecond";
            if (debugMode) {
                boolean hasFlashSetting;
                switch (modelCode) {
                    case -2147482544:
                    case -2147482524:
                    case -2147482523:
                    case -2147482495:
                        hasFlashSetting = true;
                        break;
                    default:
                        hasFlashSetting = false;
                        break;
                }
                if (hasFlashSetting) {
                    // In debug mode, four model codes get a flash setting ref. The retain and
                    // release cancel out, leaving the reference from the create in
                    // flashSettingRef, which disconnect releases. Property 8193 is set to 4, and
                    // the ref's property events go to handlePropertyEvent with this camera as
                    // context.
                    SdkException.checkResult(SDK.EdsCreateFlashSettingRef(camera, container));
                    long flashRef = container.getLong();
                    SDK.EdsRetain(flashRef);
                    flashSettingRef = flashRef;
                    SDK.EdsRelease(flashRef);
                    prop8193.setValue(4);
                    SdkException.checkResult(SDK.EdsSetPropertyEventHandler(flashRef, 256,
                            "com/fenrovex/eos/EOSCamera", "handlePropertyEvent", this));
                }
            }
        } catch (SdkException e) {
            result = e.error;
            // disconnect returns at once while connected is still false, so failures before the
            // session opened rely on the cleanup below.
            disconnect();
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
            disconnect();
        }
        // The camera list ref is released on every path, success or failure.
        if (cameraList != 0L) {
            SDK.EdsRelease(cameraList);
        }
        // Reached on every failure. Handlers set here are cleared, the handles are released and
        // zeroed, and the USB connection is closed only if this call attached it.
        if (!connected) {
            if (cameraHandle != 0L) {
                SDK.EdsSetPropertyEventHandler(cameraHandle, 256, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetObjectEventHandler(cameraHandle, 512, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetCameraStateEventHandler(cameraHandle, 768, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsRelease(cameraHandle);
            }
            cameraHandle = 0L;
            flashSettingRef = 0L;
            if (usbAttached) {
                EOSUSBAdapter adapter = EOSUSBAdapter.INSTANCE;
                EOSUSBAdapter.UsbDeviceSession connection = adapter.getSession();
                if (connection != null) {
                    SDK.EdsDetachedCameraUSB();
                    connection.close();
                    adapter.session = null;
                }
            }
        }
        return result;
    }

    public final void updatePropertyDesc(int propertyId, Object values, Object state) {
        PropertyValue holder = getPropertyHolder(propertyId);
        if (holder != null) {
            // Stores the list of allowed values in holder.items under the holder's monitor.
            // 16778275 gets one new IntPairReader per reported value, and 8205 takes the list as
            // it is and returns.
            if (values != null && propertyId == 16778275) {
                // 16778275 gets one IntPairReader per reported value.
                ArrayList<Object> list = new ArrayList<>();
                for (Integer value : (ArrayList<Integer>) values) {
                    value.intValue();
                    list.add(new IntPairReader());
                }
                synchronized (holder) {
                    holder.items = list;
                }
            } else {
                if (values != null && propertyId == 8205) {
                    ArrayList list = (ArrayList) values;
                    synchronized (holder) {
                        holder.items = list;
                    }
                    return;
                }
                if (values != null && propertyId == 16778519) {
                    // With one value or none, 16778519 returns early, leaving the holder untouched
                    // and state unread.
                    if (((ArrayList) values).size() <= 1) {
                        synchronized (holder) {}
                        return;
                    }
                } else {
                    // Other ids store the list as given, so null values set items to null.
                    ArrayList list = (ArrayList) values;
                    synchronized (holder) {
                        holder.items = list;
                    }
                }
            }
            ((Integer) state).intValue();
            // state must be a non-null Integer on every path that reaches here, since it is
            // unboxed just above.
            synchronized (holder) {}
        }
    }

    public synchronized void disconnect() {
        // A camera that is not connected returns at once, so repeated calls and failed openSession
        // calls do nothing here.
        if (!connected) {
            return;
        }
        try {
            LiveViewThread.instance.startDownloadFrames();
            // All command types are cancelled before any handle is released.
            CommandQueue.INSTANCE.cancelCommands(EnumSet.of(AsyncCommand2.CommandType.CommandALL));
            List<VolumeState> list = volumes;
            if (list != null) {
                list.clear();
                volumes = null;
            }
            long handle = cameraHandle;
            if (handle != 0L) {
                // The handlers are unregistered before EdsCloseSession, so no further SDK event
                // reaches this camera while it is torn down.
                SDK.EdsSetPropertyEventHandler(handle, 256, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetObjectEventHandler(cameraHandle, 512, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetCameraStateEventHandler(cameraHandle, 768, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsCloseSession(cameraHandle);
                SDK.EdsRelease(cameraHandle);
                cameraHandle = 0L;
            }
            long flashRef = flashSettingRef;
            if (flashRef != 0L) {
                SDK.EdsSetPropertyEventHandler(flashRef, 256, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsRelease(flashSettingRef);
                flashSettingRef = 0L;
            }
            // connected is cleared here and again in finally, so an exception in the later steps
            // still leaves the camera marked disconnected.
            connected = false;
            long ref = deviceRef;
            if (ref != 0L) {
                SDK.EdsRelease(ref);
                deviceRef = 0L;
            }
            String usb = usbId;
            // Here the USB adapter is closed whenever usbId is set, whereas openSession's cleanup
            // closes it only when that call opened it.
            if (usb != null && !usb.isEmpty()) {
                EOSUSBAdapter adapter = EOSUSBAdapter.INSTANCE;
                EOSUSBAdapter.UsbDeviceSession connection = adapter.getSession();
                if (connection != null) {
                    SDK.EdsDetachedCameraUSB();
                    connection.close();
                    adapter.session = null;
                }
            }
            // Downloaded files are deleted unless EOSCore.keepSdkCamera is set.
            if (!EOSCore.keepSdkCamera) {
                deleteCacheDirectories();
            }
            // With the database dropped, getDatabase returns null until a new directory load.
            itemDatabase = null;
            volumeScanning = false;
        } catch (Exception e) {
        } finally {
            connected = false;
        }
    }

    public final void startTranscode(CameraItem item, ResultCallback callback, CameraSession progress) {
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            SdkException.throwIfNull(new ResultCode(1, 268435971), item);
            Long dataRef = item.dataRef;
            SdkException.throwIfNull(new ResultCode(1, 268435971), dataRef);
            AsyncCommand2 command = (EOSStartTranscodeCommand) loadCommandClass(item, "com.fenrovex.eos.EOSStartTranscodeCommand")
                    .getConstructor(EOSCamera.class, CameraItem.class).newInstance(this, item);
            command.mode = 2;
            command.callback = new TranscodeListener(this, callback);
            // The session is set before the command is queued, so progress events handled by the
            // 803 case already find it. Failures return silently and leave any earlier session in
            // place.
            synchronized (this) {
                session = progress;
            }
            CommandQueue.INSTANCE.enqueue(command);
        } catch (SdkException e) {
        } catch (Exception e) {
        }
    }

    public final ResultCode cancelDownloads(int type, boolean wait, ErrorCallback callback) {
        ResultCode result;
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            // Any exception, including the SdkException for a disconnected camera, becomes
            // ERROR_FAILED here.
            result = requestCancelDownloads(type, wait, callback);
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        return result;
    }

    public void fetchFileInfo(CameraItem item, ErrorCallback callback) {
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            SdkException.throwIfNull(new ResultCode(1, 268435971), item);
            Long dataRef = item.dataRef;
            SdkException.throwIfNull(new ResultCode(1, 268435971), dataRef);
            // This sends a StopTranscodeCommand for the item and waits for it. The returned code
            // is discarded, so callback hears only through CompletionListener.
            AsyncCommand2 command = new StopTranscodeCommand(this, item);
            command.mode = 2;
            command.callback = new CompletionListener(this, callback);
            CommandQueue.INSTANCE.submitAndWait(command);
        } catch (SdkException e) {
        } catch (Exception e) {
        }
    }

    public final ResultCode requestCancelDownloads(int type, boolean wait, ErrorCallback callback) {
        ResultCode result = ResultCode.NO_ERROR;
        ArrayList<AsyncCommand2.CommandType> types = new ArrayList<>();
        try {
            // Type 1 lists all nine download command types and raises both counters. Type 3 lists
            // all but thumbnails and raises busyCount, and type 2 lists only thumbnails and raises
            // thumbCount. Any other type builds an empty list and raises nothing.
            if (type == 1) {
                types.add(AsyncCommand2.CommandType.DownloadImageCommand);
                types.add(AsyncCommand2.CommandType.DownloadThumbCommand);
                types.add(AsyncCommand2.CommandType.DownloadResizeImageCommand);
                types.add(AsyncCommand2.CommandType.DownloadPreviewCommand);
                types.add(AsyncCommand2.CommandType.DownloadMpfImageCommand);
                types.add(AsyncCommand2.CommandType.StartTranscodeCommand);
                types.add(AsyncCommand2.CommandType.DownloadTranscodedBlock);
                types.add(AsyncCommand2.CommandType.DownloadRawDispImageCommand);
                types.add(AsyncCommand2.CommandType.DownloadSubImageCommand);
                synchronized (this) {
                    // The type 1 pair changes under the camera monitor, as does its undo below, so
                    // the two counters move together.
                    busyCount.getAndIncrement();
                    thumbCount.getAndIncrement();
                }
            } else if (type == 3) {
                types.add(AsyncCommand2.CommandType.DownloadImageCommand);
                types.add(AsyncCommand2.CommandType.DownloadResizeImageCommand);
                types.add(AsyncCommand2.CommandType.DownloadPreviewCommand);
                types.add(AsyncCommand2.CommandType.StartTranscodeCommand);
                types.add(AsyncCommand2.CommandType.DownloadTranscodedBlock);
                types.add(AsyncCommand2.CommandType.DownloadMpfImageCommand);
                types.add(AsyncCommand2.CommandType.DownloadRawDispImageCommand);
                types.add(AsyncCommand2.CommandType.DownloadSubImageCommand);
                // For example, a type 3 request with busyCount 0 makes it 1, and downloadFullImage
                // then fails with 268435975 until the count returns to 0.
                busyCount.getAndIncrement();
            } else if (type == 2) {
                types.add(AsyncCommand2.CommandType.DownloadThumbCommand);
                thumbCount.getAndIncrement();
            }
            Looper looper = EOSCore.getCallbackLooper();
            Handler handler = new Handler(looper);
            AsyncCommand.AsyncCommandBuilder builder = new AsyncCommand.AsyncCommandBuilder(this, handler);
            builder.types = types;
            builder.item = null;
            // wait becomes autoStart, and CounterCallback receives the type along with callback.
            // The command is submitted through submitPriority rather than enqueue.
            builder.autoStart = wait;
            AsyncCommand command = new AsyncCommand(builder);
            command.callback = new CounterCallback(this, type, callback);
            CommandQueue.INSTANCE.submitPriority(command);
        } catch (SdkException e) {
            result = e.error;
            // The increments are undone only for SdkException, matching the type, so the counters
            // return to their values from before the call.
            if (type == 1) {
                synchronized (this) {
                    busyCount.getAndDecrement();
                    thumbCount.getAndDecrement();
                }
            } else if (type == 3) {
                busyCount.getAndDecrement();
            } else if (type == 2) {
                thumbCount.getAndDecrement();
            }
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        return result;
    }

    public ResultCode unlock(final LockType type) {
        ResultCode result = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            // unlock always sends 1 as both arguments.
            AsyncCommand2 command = new SendStatusCommand(this, 1, 1);
            command.callback = new CommandCallback() {
                @Override
                public final void onComplete(AsyncCommand2 finished) {
                    if (((SendStatusCommand) finished).result.code == 0) {
                        if (type == LockType.EOS_LOCK_TYPE_ALL_CLEAR) {
                            EOSCamera.this.lockCount = 0;
                        } else {
                            EOSCamera.this.lockCount--;
                        }
                    }
                }
            };
            synchronized (this) {
                int count = lockCount;
                // A command is sent when the depth is exactly 1, or when it is above 0 and the
                // type is all clear; otherwise a depth above 0 only drops by one. For example,
                // depth 3 with a normal unlock becomes 2 without a command, and depth 3 with all
                // clear sends and drops to 0 on success. Depth 0 returns NO_ERROR with no change.
                if (count != 1 && (count <= 0 || type != LockType.EOS_LOCK_TYPE_ALL_CLEAR)) {
                    if (count > 0) {
                        lockCount = count - 1;
                    }
                } else {
                    result = CommandQueue.INSTANCE.submitAndWait(command);
                }
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        return result;
    }

    public final ResultCode downloadFullImage(CameraItem item, boolean wait, final String path, final boolean useSecondDir,
            boolean filter, final ErrorCallback callback, ProgressListener progress) {
        ResultCode result = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            SdkException.throwIfNull(new ResultCode(1, 268435971), item);
            // The transfer state must be 1 or 4 to start, otherwise the call fails with 268435972.
            // It becomes 2 while the download runs, and the callback sets it to 4 on success. The
            // busyCount check comes after the state change, so the tail below resets the state of
            // a gated call.
            int state = item.getTransferState();
            SdkException.throwIf(state != 1 && state != 4, new ResultCode(1, 268435972));
            Long imageRef = item.getImageRef();
            SdkException.throwIfNull(new ResultCode(1, 268435971), imageRef);
            item.setTransferState(2);
            if (busyCount.get() > 0) {
                SdkException.checkResult(268435975);
            }
            final EOSDownloadImageCommand command = (EOSDownloadImageCommand) loadCommandClass(item, "com.fenrovex.eos.EOSDownloadImageCommand")
                    .getConstructor(EOSCamera.class, CameraItem.class).newInstance(this, item);
            command.setProgressListener(progress);
            command.mode = 3;
            // An explicit path becomes the output file name. Otherwise the file goes into
            // imageDir, or into imageSecondDir when useSecondDir is set.
            if (path != null) {
                command.fileName = path;
            } else {
                command.saveDirectory = useSecondDir ? imageSecondDir : imageDir;
            }
            // The filter applies only when the loaded class is exactly EOSDownloadImageCommand,
            // not a subclass.
            if (filter && command.getClass() == EOSDownloadImageCommand.class) {
                command.filterEnabled = true;
                command.allowedTypes = null;
            }
            command.callback = new CommandCallback() {
                @Override
                public final void onComplete(AsyncCommand2 finished) {
                    int code = command.result.code;
                    // On success the saved path is recorded in slot 1 or 2 unless an explicit path
                    // was given, the item gets state 4 and save mode 6, and event 51 is published.
                    // Code 268435974 sets the state back to 1 and clears that slot.
                    if (code == 0) {
                        if (path == null) {
                            command.item.setPath(useSecondDir ? 2 : 1, command.savedPath);
                        }
                        command.item.setTransferState(4);
                        command.item.setSaveMode(6);
                        CoreEvent event = new CoreEvent(51, command.item);
                        EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, ((CameraCommand) finished).camera, event);
                    } else if (code == 268435974) {
                        command.item.setTransferState(1);
                        if (path == null) {
                            command.item.setPath(useSecondDir ? 2 : 1, null);
                        }
                    } else {
                        // Other failures restore 4 when the item already has a primary or
                        // secondary name from an earlier download, and 1 otherwise.
                        int state = command.item.getPrimaryName() != null || command.item.getSecondaryName() != null ? 4 : 1;
                        command.item.setTransferState(state);
                    }
                    ErrorCallback listener = callback;
                    if (listener != null) {
                        EOSCamera.final_error_callback(listener, finished.result);
                    }
                }
            };
            if (wait) {
                // The caller reads the saved path, which the callback sets: wait for it too.
                command.requestWait();
                result = CommandQueue.INSTANCE.submitAndWait(command);
            } else {
                CommandQueue.INSTANCE.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        int code = result.code;
        // 268435972 means the item was already busy, and 268435974 was already set back to 1 by
        // the callback, so its state is left alone. Every other failure restores 4 or 1 from the
        // item names.
        if (code != 0 && code != 268435972 && code != 268435974 && item != null) {
            // For example, a call gated by busyCount fails with 268435975, and an item with
            // neither name goes back to 1.
            item.setTransferState(item.getPrimaryName() != null || item.getSecondaryName() != null ? 4 : 1);
        }
        return result;
    }

    public ResultCode loadVolumes() {
        ResultCode result = ResultCode.NO_ERROR;
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        // The existing list is reused, so VolumeState objects keep their identity across reloads,
        // and volumes are matched by handle.
        List<VolumeState> list = volumes;
        if (list == null) {
            list = new LinkedList<>();
        }
        // If the child count cannot be read, the list is stored unchanged. The method returns
        // NO_ERROR in every case.
        if (SDK.EdsGetChildCount(cameraHandle, container) == 0) {
            int count = container.getInt();
            for (int index = 0; index < count; index++) {
                if (SDK.EdsGetChildAtIndex(cameraHandle, index, container) == 0) {
                    long volumeRef = container.getLong();
                    if (SDK.EdsGetVolumeInfo(volumeRef, container) == 0) {
                        boolean found = false;
                        for (VolumeState volume : list) {
                            if (volume.handle == volumeRef) {
                                volume.updateFromVolumeInfo((SDK.VolumeInfo) container.get());
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // A new volume's type is its storage id and its handle is the child
                            // ref. The ref is released right after, leaving only the numeric value
                            // stored.
                            VolumeState volume = new VolumeState(((SDK.VolumeInfo) container.get()).mStorageID, volumeRef);
                            volume.updateFromVolumeInfo((SDK.VolumeInfo) container.get());
                            list.add(volume);
                        }
                    }
                    // Each child ref is released after reading, whether or not its info could be
                    // read.
                    SDK.EdsRelease(volumeRef);
                }
            }
        }
        volumes = list;
        return result;
    }

    public final void downloadPreview(CameraItem item, ErrorCallback listener) {
        ResultCode result = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            SdkException.throwIfNull(new ResultCode(1, 268435971), item);
            // This follows the same state protocol as downloadFullImage: 1 or 4 to start, 2 while
            // in flight. The tail restores 4 or 1 from the item names on any failure except
            // 268435972.
            int state = item.getTransferState();
            SdkException.throwIf(state != 1 && state != 4, new ResultCode(1, 268435972));
            item.setTransferState(2);
            if (busyCount.get() > 0) {
                SdkException.checkResult(268435975);
            }
            DownloadMpfImageCommand command = new DownloadMpfImageCommand(this, item);
            command.saveDirectory = imageDir;
            command.mode = 3;
            // The command saves into imageDir with mode 3. MpfDownloadCallback receives the
            // command and the listener to report the outcome.
            command.callback = new MpfDownloadCallback(this, command, listener);
            CommandQueue.INSTANCE.enqueue(command);
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        int code = result.code;
        if (code != 0 && code != 268435972 && item != null) {
            item.setTransferState(item.getPrimaryName() != null || item.getSecondaryName() != null ? 4 : 1);
        }
    }

    public void downloadRawDisplayImage(CameraItem item, ErrorCallback listener) {
        ResultCode result = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            SdkException.throwIfNull(new ResultCode(1, 268435971), item);
            String extension = CameraItem.getExtension(item.fileName);
            // The extension test ignores case, so "cr2" and "CR3" both pass; any other extension
            // fails with 268435979.
            SdkException.throwIf(!extension.equalsIgnoreCase("CR2") && !extension.equalsIgnoreCase("CR3"), new ResultCode(1, 268435979));
            int state = item.getTransferState();
            SdkException.throwIf(state != 1 && state != 4, new ResultCode(1, 268435972));
            item.setTransferState(2);
            if (busyCount.get() > 0) {
                SdkException.checkResult(268435975);
            }
            boolean useNewCommand;
            switch (modelCode) {
                case -2147482840:
                case -2147482807:
                case -2147482800:
                case -2147482619:
                case -2147482618:
                case -2147482616:
                case -2147482601:
                case -2147482591:
                case -2147482588:
                case -2147482584:
                case -2147482573:
                case -2147482571:
                case -2147482570:
                case -2147482569:
                case -2147482544:
                case -2147482541:
                case -2147482524:
                case -2147482523:
                case -2147482521:
                case -2147482520:
                case -2147482495:
                case 1042:
                case 2049:
                case 2052:
                case 2053:
                case 2056:
                case 2065:
                case 2066:
                case 1073742360:
                    useNewCommand = true;
                    break;
                default:
                    useNewCommand = false;
                    break;
            }
            EOSDownloadImageCommand command;
            // Listed models use DownloadPreviewCommand and all others DownloadRawImageCommand.
            if (useNewCommand) {
                command = new DownloadPreviewCommand(this, item);
            } else {
                command = new DownloadRawImageCommand(this, item);
            }
            command.saveDirectory = imageDir;
            command.mode = 3;
            // ImageDownloadListener receives the command and the listener, so it reports on
            // whichever command class was chosen.
            command.callback = new ImageDownloadListener(this, command, listener);
            CommandQueue.INSTANCE.enqueue(command);
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        int code = result.code;
        if (code != 0 && code != 268435972 && item != null) {
            item.setTransferState(item.getPrimaryName() != null || item.getSecondaryName() != null ? 4 : 1);
        }
    }

    public final void downloadResizedImage(CameraItem item, ErrorCallback listener) {
        ResultCode result = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            SdkException.throwIfNull(new ResultCode(1, 268435971), item);
            // Items with mediaType 3 are refused with 268435976 before any state change.
            SdkException.throwIf(item.mediaType == 3, new ResultCode(1, 268435976));
            int state = item.getTransferState();
            SdkException.throwIf(state != 1 && state != 4, new ResultCode(1, 268435972));
            item.setTransferState(2);
            if (busyCount.get() > 0) {
                SdkException.checkResult(268435975);
            }
            // The class is loaded by name. A class that cannot be found makes getConstructor fail,
            // so the call ends with ERROR_FAILED and a restored transfer state.
            EOSDownloadResizeImageCommand command = (EOSDownloadResizeImageCommand) loadClassSafe("com.fenrovex.eos.EOSDownloadResizeImageCommand")
                    .getConstructor(EOSCamera.class, CameraItem.class).newInstance(this, item);
            command.saveDirectory = imageDir;
            command.mode = 3;
            command.callback = new ResizeImageDownloadListener(this, command, listener);
            CommandQueue.INSTANCE.enqueue(command);
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        int code = result.code;
        if (code != 0 && code != 268435972 && item != null) {
            item.setTransferState(item.getPrimaryName() != null || item.getSecondaryName() != null ? 4 : 1);
        }
    }

    public final void downloadSubImage(CameraItem item, boolean checkFormat, boolean filter, ErrorCallback listener) {
        ResultCode result = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            SdkException.throwIfNull(new ResultCode(1, 268435971), item);
            // Models not listed in supportsRemoteCapture are refused with 268435975 before the
            // item's state changes.
            if (!supportsRemoteCapture()) {
                SdkException.checkResult(268435975);
            }
            if (checkFormat) {
                // With checkFormat set, only CR3 and HIF pass, case ignored; the same flag is also
                // passed to SaveImageCommand.
                String extension = CameraItem.getExtension(item.fileName);
                SdkException.throwIf(!extension.equalsIgnoreCase("CR3") && !extension.equalsIgnoreCase("HIF"), new ResultCode(1, 268435971));
            }
            int state = item.getTransferState();
            SdkException.throwIf(state != 1 && state != 4, new ResultCode(1, 268435972));
            item.setTransferState(2);
            if (busyCount.get() > 0) {
                SdkException.checkResult(268435975);
            }
            SaveImageCommand command = new SaveImageCommand(this, item, checkFormat);
            command.saveDirectory = imageDir;
            command.filterEnabled = filter;
            // filter turns on filtering and clears allowedTypes, as downloadFullImage does.
            if (filter) {
                command.allowedTypes = null;
            }
            command.mode = 3;
            command.callback = new ImageDownloadHandler(this, command, listener);
            CommandQueue.INSTANCE.enqueue(command);
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        int code = result.code;
        if (code != 0 && code != 268435972 && item != null) {
            item.setTransferState(item.getPrimaryName() != null || item.getSecondaryName() != null ? 4 : 1);
        }
    }

    public final ResultCode downloadThumb(CameraItem item, final boolean wait, boolean highPriority, boolean canceled, final ErrorCallback callback) {
        ResultCode result = ResultCode.NO_ERROR;
        try {
            SdkException.throwIf(!connected, ResultCode.ERROR_BUSY);
            SdkException.throwIfNull(new ResultCode(1, 268435971), item);
            boolean busy;
            // Thumbnail progress lives in item.priority, read under the item's monitor. Only 1 or
            // 4 may start, anything else fails with 268435972, and canceled fails with 268435974.
            synchronized (item) {
                int priority = item.priority;
                busy = priority != 1 && priority != 4;
            }
            SdkException.throwIf(busy, new ResultCode(1, 268435972));
            SdkException.throwIf(canceled, new ResultCode(1, 268435974));
            item.setPriority(2);
            if (thumbCount.get() > 0) {
                SdkException.checkResult(268435975);
            }
            EOSDownloadThumbCommand command = (EOSDownloadThumbCommand) loadCommandClass(item, "com.fenrovex.eos.EOSDownloadThumbCommand")
                    .getConstructor(EOSCamera.class, CameraItem.class).newInstance(this, item);
            // Mode 1 is used for high priority, 2 otherwise.
            command.mode = highPriority ? 1 : 2;
            command.callback = new CommandCallback() {
                @Override
                public final void onComplete(AsyncCommand2 finished) {
                    EOSDownloadThumbCommand thumbCommand = (EOSDownloadThumbCommand) finished;
                    ResultCode thumbResult = thumbCommand.result;
                    int code = thumbResult.code;
                    if (code == 0) {
                        // On success the output path goes into the item's label, which later calls
                        // test to choose between 4 and 1. Then priority 4, save mode 2 and kind 1
                        // are set, and event 52 carries the item with its bitmap.
                        CameraItem thumbItem = thumbCommand.item;
                        String path = thumbCommand.outputPath;
                        synchronized (thumbItem) {
                            thumbItem.label = path;
                        }
                        thumbCommand.item.setPriority(4);
                        thumbCommand.item.setSaveMode(2);
                        thumbCommand.item.setKind(1);
                        CoreEvent event = new CoreEvent(52, new ItemThumbnail(thumbCommand.item, thumbCommand.resultBitmap));
                        EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, thumbCommand.camera, event);
                    } else if (code == 41222) {
                        // Retry once with high priority
                        thumbCommand.item.setPriority(1);
                        // The retry passes the command's waitRequested flag as canceled. A retry
                        // returning 0 ends here and leaves its own callback to report, and 129
                        // reports the original result once. Any other code reports nothing,
                        // because the final check skips 41222.
                        int retry = EOSCamera.this.downloadThumb(thumbCommand.item, wait, true, thumbCommand.waitRequested, callback).code;
                        if (retry == 129) {
                            EOSCamera.final_error_callback(callback, thumbResult);
                        } else if (retry == 0) {
                            return;
                        }
                    } else {
                        CameraItem thumbItem = thumbCommand.item;
                        // Other failures restore 4 when the item has a label from an earlier
                        // thumbnail, and 1 otherwise.
                        thumbItem.setPriority(thumbItem.getLabel() != null ? 4 : 1);
                    }
                    if (callback != null && thumbResult.code != 41222) {
                        EOSCamera.final_error_callback(callback, thumbResult);
                    }
                }
            };
            if (wait) {
                result = CommandQueue.INSTANCE.submitAndWait(command);
            } else {
                CommandQueue.INSTANCE.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
        int code = result.code;
        if (code != 0 && code != 268435972 && item != null) {
            // The tail restores priority on any failure except 268435972, including a canceled
            // request's 268435974, so a refused item can be requested again.
            item.setPriority(item.getLabel() != null ? 4 : 1);
        }
        return result;
    }

    public final EOSItemDatabase getActiveDatabase() {
        synchronized (this) {
            EOSItemDatabase database = itemDatabase;
            // Only a grouping database counts as active. Without grouping this returns null even
            // when a database exists, which gates every change info event 49.
            if (database != null && !database.enableGrouping) {
                database = null;
            }
            return database;
        }
    }

    public final EOSItemDatabase getDatabase() {
        synchronized (this) {
            return itemDatabase;
        }
    }

    public String getCameraName() {
        return cameraName;
    }

    public Class<?> loadClass(String source) {
        Class loaded = null;
        try {
            // A class that cannot be found gives null. Callers then fail in getConstructor and end
            // in their catch blocks with ERROR_FAILED.
            loaded = Class.forName(source);
        } catch (Exception e) {}
        return loaded;
    }

    public Class<?> loadClassSafe(String source) {
        return loadClass(source);
    }

    public VolumeState findActiveVolume() {
        List<VolumeState> list = volumes;
        if (list == null) {
            return null;
        }
        for (VolumeState volume : list) {
            // Each volume's label is compared with the value of property 12, and the first match
            // becomes currentVolume.
            if (volume.label.equals(prop12.getValue())) {
                currentVolume = volume;
                break;
            }
        }
        return currentVolume;
    }

    public Class loadCommandClass(CameraItem item, String source) {
        return loadClass(source);
    }

    /**
     * Stops at the first writable volume; false means no usable card. Requires volumes to be
     * non-null while connected.
     */
    public final boolean hasWritableVolume() {
        boolean found = false;
        if (connected) {
            for (int index = 0; index < volumes.size() && !found; index++) {
                found = volumes.get(index).writable;
            }
        }
        return found;
    }

    public boolean isWritable() {
        boolean writable = true;
        if (connected) {
            EOSItemDatabase database = itemDatabase;
            if (database != null) {
                VolumeState volume = database.volume;
                // Only a non-writable volume whose type is not 1 makes this false. With no
                // connection or no database, the camera counts as writable.
                if (volume != null && !volume.writable && volume.type != 1) {
                    writable = false;
                }
            }
        }
        return writable;
    }

    public boolean isSpecialModel() {
        int model = modelCode;
        // True for five codes. Each is also among the nine that isNotSpecial rejects and that
        // getMaxChunkSize limits to 6.
        return model == 60358656 || model == 67174400 || model == 67436544 || model == 67502080 || model == 68616192;
    }

    public final boolean isProModel() {
        // True for seven codes; every other code, including -1, gives false.
        switch (modelCode) {
            case -2147482840:
            case -2147482591:
            case -2147482584:
            case -2147482544:
            case -2147482541:
            case -2147482495:
            case 1073742360:
                return true;
            default:
                return false;
        }
    }

    public final boolean isNotSpecial() {
        int model = modelCode;
        // False for exactly the nine codes that getMaxChunkSize limits to 6, and true for all
        // others, including -1.
        return model != 60358656 && model != 67174400 && model != 67239936 && model != 67305472 && model != 67436544 && model != 67502080
                && model != 68419584 && model != 68550656 && model != 68616192;
    }

    /**
     * An empty hook that this class never calls; onModeChanged below is the same.
     */
    public void onBooleanUpdate(Boolean value) {}

    /**
     * Fixed values in this class, as is isBasicGroup.
     */
    public boolean isTransferOnly() {
        return false;
    }

    public boolean isBasicGroup() {
        return false;
    }

    public void onModeChanged(UcMode mode) {}

    public interface CameraObserver {}

    public interface CameraListener {}

    public interface ThumbnailCallback {}

    public interface TransferObserver {}

    /**
     * Receives transcode progress from the 803 handler, on the main thread while EOSCore's sub
     * thread runs.
     */
    public interface CameraSession {
        void onProgress(ProgressEntry progress);
    }

    /**
     * Passed to the full image download command through setProgressListener.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * A result with a value, delivered through final_callback.
     */
    public interface ResultCallback<T> {
        void onResult(ResultCode result, T value);
    }

    /**
     * Delivered through final_error_callback by the download, property and thumbnail operations.
     */
    public interface ErrorCallback {
        void onResult(ResultCode result);
    }

    /**
     * getUcMode returns EOS_UC_MODE_NONE in this class.
     */
    public enum UcMode {
        EOS_UC_MODE_NEUTRAL,
        EOS_UC_MODE_OBJECTPUSH,
        EOS_UC_MODE_OBJECTPULL,
        EOS_UC_MODE_CAPABILITYPUSH,
        EOS_UC_MODE_DISSCONNECT,
        EOS_UC_MODE_REMOTECAPTURE,
        EOS_UC_MODE_CONNECTIONCHECK,
        EOS_UC_MODE_NONE
    }

    /**
     * unlock resets the whole lock depth to 0 for EOS_LOCK_TYPE_ALL_CLEAR and lowers it by one for
     * the other value.
     */
    public enum LockType {
        EOS_LOCK_TYPE_NOMAL,
        EOS_LOCK_TYPE_ALL_CLEAR
    }
}
