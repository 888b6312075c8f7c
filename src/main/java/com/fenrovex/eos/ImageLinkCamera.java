/*
 * Adapts a camera reached through the ImageLink service to the EOSCamera interface, so the rest of
 * the SDK can drive it like other cameras. Connecting (openSession or connectDevice) installs
 * requestListener on the ImageLinkController singleton, sends a connect request, then polls
 * useCaseMode until a use-case callback sets it to NEUTRAL. After that it builds one fixed volume,
 * may replace modelCode using the vendor extension version, and resets the push directories.
 * Camera-driven callbacks store capability, camera and NFC values in capabilityValues. Pushed
 * objects arrive as thumbnail information followed by data chunks, which are written under the
 * cache directory and recorded in pushValues and pushObjects. Three lock and condition pairs pace
 * these callbacks against other threads, and events for the app are posted to the core callback
 * looper and published on EventBus.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * useCaseMode is read and written under this object's monitor, in getUcMode and onModeChanged, and
 * disconnect is synchronized on it as well. The other public fields are read and written without
 * that monitor, both by the service callbacks in requestListener and by the connect and query
 * methods.
 */
public final class ImageLinkCamera extends EOSCamera {
    /**
     * Custom modes are bit flags (1, 2, 4) so that several reported modes can be ORed into the
     * single Integer stored under IML_CAPABILITYPUSH_CUSTOMMODE. None is 0, the empty mask.
     */
    public static final Integer customModeNone = 0;
    public static final Integer customModeA = 1;
    public static final Integer customModeB = 2;
    public static final Integer customModeC = 4;
    /**
     * The write states reuse the mode constants: idle is 0, writing is 1 and error is 2. They are
     * always compared with equals, so the boxed values match however the Integer objects were
     * obtained.
     */
    public static final Integer stateIdle = ImageLinkCamera.customModeNone;
    public static final Integer stateWriting = ImageLinkCamera.customModeA;
    public static final Integer stateWriteError = ImageLinkCamera.customModeB;
    /**
     * Both connect methods delete each of these four directories under the app files directory and
     * create each under the cache directory; the loops there run i from 0 to 3, matching this
     * array's length. The push callbacks write object files into IMLPushImage and thumbnails into
     * IMLPushThumbImage.
     */
    public static final String[] cacheDirNames2 = {"EOSThumbImage", "EOSImage", "IMLPushImage", "IMLPushThumbImage"};
    /**
     * Every debugEnabled block in this class calls a getter and discards its result, so turning it
     * on changes no state.
     */
    public static final Boolean debugEnabled = CameraUtils.LOGGING_ENABLED;
    /**
     * Set by the ConnDevInfo constructor; connectDevice fails with ERROR_GENERIC while it is null.
     */
    public ImageLinkService.ConnDevInfo connDevInfo = null;
    /**
     * Sent as the target of openSession's connect request; disconnect clears it, so a later
     * openSession needs it set again.
     */
    public String targetId = null;
    /**
     * Dash-separated text whose third part is read as a hex product code when it has more than
     * three parts; disconnect clears it.
     */
    public String vendExtVer = null;
    public String ipAddress = null;
    /**
     * Holds the IML_CAPABILITYPUSH_* keys with Integer values and the raw NFC key names with
     * String values; readers cast to match. Hashtable rejects null keys and values with
     * NullPointerException, so a null key name or NFC value ends the callback with that exception.
     */
    public Hashtable<String, Object> capabilityValues = new Hashtable<>();
    /**
     * Counters for the current push: completed objects against the announced total, plus progress
     * reports.
     */
    public PushStats pushStats = new PushStats();
    /**
     * Written by setUsecaseStatus through onModeChanged; both connect methods spin until it
     * becomes NEUTRAL, and disconnect sets it to NONE.
     */
    public EOSCamera.UcMode useCaseMode = EOSCamera.UcMode.EOS_UC_MODE_NONE;
    /**
     * Keys carry the send object index, the object's position in the push: "Key_Image_n" and
     * "Key_ImageSize_n" from the first data chunk, "Key_Thumb_n" and "Key_ApproxSize_n" from the
     * object information. For example, index 2 gives "Key_Thumb_2". ConcurrentHashMap rejects null
     * values.
     */
    public ConcurrentHashMap<String, Object> pushValues = new ConcurrentHashMap<>();
    /**
     * The stream for the object being received. It is opened by the chunk at offset 0, closed when
     * the last chunk arrives, when writing fails, or when the push use case ends, and replaced by
     * the next object's first chunk.
     */
    public FileOutputStream outputStream = null;
    /**
     * Last date read by getCameraDate. A failed read leaves the previous value in place, so it is
     * null until one read succeeds.
     */
    public Date cameraDate = null;
    /**
     * Set to writing by the first chunk of each object. onBooleanUpdate turns writing into idle on
     * success and any non-error state into error on failure, and it changes nothing once the state
     * is error. While it is error, setSendObjectInformation answers each announcement with fail
     * reason 801.
     */
    public Integer writeState = ImageLinkCamera.stateIdle;
    /**
     * 0, or 1 once connect finds custom mode A; a 1 makes the disconnect request send "1".
     */
    public final PropertyValue modeValue = PropertyValue.create(0, 3, ImageLinkCamera.customModeNone);
    /**
     * Reset to false before each thumbnail is written and set to true when the announced
     * approximate size is above 0. While it is false, the object's first chunk signals writeSignal
     * itself.
     */
    public boolean hasApproxSize = false;
    /**
     * One CameraFileItem per announced object, rebuilt when index 1 is announced, with objectId
     * equal to the send index (1, 2, 3, ...). Callbacks find entries by comparing objectId with
     * the send index. Once an object finishes, setObjectData rewrites its objectId to the camera's
     * object ID, so later lookups by index no longer match that entry. It is a plain LinkedList
     * shared between the service callbacks and getPushObject.
     */
    public LinkedList<CameraItem> pushObjects = new LinkedList<>();
    /**
     * Installed as the controller's listenerDelegate by both connect methods before their request
     * is sent, and removed by disconnect. Its methods run on whatever thread the service calls
     * back on.
     */
    public ImageLinkService.RequestListener requestListener = new ImageLinkService.RequestListener() {
        @Override
        public final Object getObjectReceiveCapability() {
            // 2147483647L equals Integer.MAX_VALUE; together with Long.MAX_VALUE these are the
            // largest values of their types.
            return new ImageLinkService.ReceiveCapability(Long.MAX_VALUE, 2147483647L, 0L);
        }

        @Override
        public final Object notifyRecvExtActReq(ImageLinkService.ExtensionalActionIn in) {
            // Dispatches on the resource name. Names other than CapabilityInfo, CameraInfo and
            // NFCData are ignored, and every branch returns null.
            if (in.getResourceName().equals("CapabilityInfo")) {
                ImageLinkService.ExtensionalActionArgument argument = in.getExtensionalActionArgument();
                ImageLinkService.ExtensionalActionNameValue[] values = argument.getExtensionalActionNameValueList();
                if (ImageLinkCamera.debugEnabled) {
                    argument.getArgumentTotal();
                }

                // The loop is bounded by both the declared total and the array length, so a total
                // larger than the array cannot index past its end. For example, a total of 5 with
                // 3 entries gives 3 iterations.
                for (int i = 0; i < argument.getArgumentTotal() && i < values.length; i++) {
                    if (values[i].getKeyName().equals("Pull_Operating")) {
                        // The match against "TRUE" is case-sensitive and null-tolerant, so "true",
                        // "FALSE" and null all store 0.
                        Integer value = "TRUE".equals(values[i].getValue()) ? 1 : 0;
                        ImageLinkCamera.this.capabilityValues.put("IML_CAPABILITYPUSH_PULL_OPERATING", value);
                    } else if (values[i].getKeyName().equals("GPS_Operating")) {
                        Integer value = "TRUE".equals(values[i].getValue()) ? 1 : 0;
                        ImageLinkCamera.this.capabilityValues.put("IML_CAPABILITYPUSH_GPS_OPERATING", value);
                    } else if (values[i].getKeyName().equals("RemoteCapture_Operating")) {
                        Integer value = "TRUE".equals(values[i].getValue()) ? 1 : 0;
                        ImageLinkCamera.this.capabilityValues.put("IML_CAPABILITYPUSH_REMOTECAPTURE_OPERATING", value);
                    } else if (values[i].getKeyName().equals("ConnectionMode")) {
                        // A value that is not a decimal integer throws NumberFormatException,
                        // which propagates out of this callback.
                        Integer value = Integer.valueOf((String) values[i].getValue());
                        ImageLinkCamera.this.capabilityValues.put("IML_CAPABILITYPUSH_CONNECTIONMODE", value);
                    } else if (values[i].getKeyName().equals("GroupType")) {
                        // Only the exact text "Basic" stores 1, which is what isBasicGroup tests.
                        // Any other text stores 0, and a null value throws NullPointerException
                        // from equals.
                        Integer value = values[i].getValue().equals("Basic") ? 1 : 0;
                        ImageLinkCamera.this.capabilityValues.put("IML_CAPABILITYPUSH_GROUPTYPE", value);
                    } else if (values[i].getKeyName().equals("CustomMode")) {
                        String modeText = (String) values[i].getValue();
                        // A null or empty CustomMode leaves any mask stored by an earlier message
                        // unchanged.
                        if (modeText != null && !modeText.equals("")) {
                            // Combine the reported custom modes into a bit mask
                            Integer mode = ImageLinkCamera.customModeNone;
                            // "NONE" anywhere in the text wins and stores 0. Otherwise each mode
                            // name found adds its bit: "ModeA,ModeC" gives 1 | 4 = 5, and "ModeB"
                            // gives 2.
                            if (!modeText.contains("NONE")) {
                                if (modeText.contains("ModeA")) {
                                    mode = mode.intValue() | ImageLinkCamera.customModeA.intValue();
                                }

                                if (modeText.contains("ModeB")) {
                                    mode = mode.intValue() | ImageLinkCamera.customModeB.intValue();
                                }

                                if (modeText.contains("ModeC")) {
                                    mode = mode.intValue() | ImageLinkCamera.customModeC.intValue();
                                }
                            }

                            ImageLinkCamera.this.capabilityValues.put("IML_CAPABILITYPUSH_CUSTOMMODE", mode);
                        }
                    }

                    if (ImageLinkCamera.debugEnabled) {
                        values[i].getKeyName();
                    }

                    if (ImageLinkCamera.debugEnabled) {
                        Objects.toString(values[i].getValue());
                    }

                    if (ImageLinkCamera.debugEnabled) {
                        values[i].getValueType();
                    }

                    if (ImageLinkCamera.debugEnabled) {
                        values[i].getBinSize();
                    }
                }

                // The stored mask may come from an earlier message if this one had no CustomMode.
                // When bit A is set, pull operating is forced to 1 even if Pull_Operating said
                // FALSE, so checkPullOperating then returns 0.
                Integer customMode = (Integer) ImageLinkCamera.this.capabilityValues.get("IML_CAPABILITYPUSH_CUSTOMMODE");
                if (customMode != null && (customMode.intValue() & ImageLinkCamera.customModeA.intValue()) != 0) {
                    ImageLinkCamera.this.capabilityValues.put("IML_CAPABILITYPUSH_PULL_OPERATING", 1);
                }
            } else if (in.getResourceName().equals("CameraInfo")) {
                ImageLinkService.ExtensionalActionArgument argument = in.getExtensionalActionArgument();
                ImageLinkService.ExtensionalActionNameValue[] values = argument.getExtensionalActionNameValueList();
                if (ImageLinkCamera.debugEnabled) {
                    argument.getArgumentTotal();
                }

                for (int i = 0; i < argument.getArgumentTotal() && i < values.length; i++) {
                    if (values[i].getKeyName().equals("CardProtect")) {
                        // Every value except exactly "FALSE" counts as protected (1). loadVolumes
                        // and isWritable read this flag.
                        Integer value = !((String) values[i].getValue()).equals("FALSE") ? 1 : 0;
                        ImageLinkCamera.this.capabilityValues.put("IML_CAPABILITYPUSH_CARDPROTECT", value);
                    } else if (values[i].getKeyName().equals("CameraStatus")
                            && !((String) values[i].getValue()).equals("0")) {
                        Looper looper = EOSCore.getCallbackLooper();
                        // Posting to the callback looper moves publication off the service thread
                        // onto the looper's thread. The source passed to publish is the Runnable,
                        // not the camera.
                        new Handler(looper).post(new Runnable() {
                            @Override
                            public final void run() {
                                CoreEvent data = new CoreEvent(60, 0);
                                EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, this, data);
                            }
                        });
                    }

                    if (ImageLinkCamera.debugEnabled) {
                        values[i].getKeyName();
                    }

                    if (ImageLinkCamera.debugEnabled) {
                        Objects.toString(values[i].getValue());
                    }

                    if (ImageLinkCamera.debugEnabled) {
                        values[i].getValueType();
                    }

                    if (ImageLinkCamera.debugEnabled) {
                        values[i].getBinSize();
                    }
                }
            } else if (in.getResourceName().equals("NFCData")) {
                ImageLinkService.ExtensionalActionArgument argument = in.getExtensionalActionArgument();
                ImageLinkService.ExtensionalActionNameValue[] values = argument.getExtensionalActionNameValueList();
                if (ImageLinkCamera.debugEnabled) {
                    argument.getArgumentTotal();
                }

                for (int i = 0; i < argument.getArgumentTotal() && i < values.length; i++) {
                    // Every NFC key is stored under its own name, overwriting earlier values. A
                    // value that is not a String throws ClassCastException, and a null value
                    // throws from Hashtable.
                    ImageLinkCamera.this.capabilityValues.put(values[i].getKeyName(), (String) values[i].getValue());
                    if (ImageLinkCamera.debugEnabled) {
                        values[i].getKeyName();
                    }

                    if (ImageLinkCamera.debugEnabled) {
                        Objects.toString(values[i].getValue());
                    }

                    if (ImageLinkCamera.debugEnabled) {
                        values[i].getValueType();
                    }

                    if (ImageLinkCamera.debugEnabled) {
                        values[i].getBinSize();
                    }
                }

                // Either value may come from an earlier NFCData message, or be null if it was
                // never received. Both are wrapped in an EOSNfcData and applied as property
                // 16780931.
                String aarData = (String) ImageLinkCamera.this.capabilityValues.get("AARData");
                String uriData = (String) ImageLinkCamera.this.capabilityValues.get("URIData");
                ImageLinkCamera.this.updatePropertyValue(16780931, new EOSData.EOSNfcData(0, aarData, uriData));
            }

            return null;
        }

        @Override
        public final Object setObjectData(ImageLinkService.SendObjectData data) {
            // 0 means the chunk was handled and -1 means it failed; the finally block uses it to
            // decide whether to finish the object.
            Integer status = 0;
            // An object status of 1 only appends the progress value to pushStats, 0 carries a data
            // chunk, and any other status is ignored.
            if (data.getObjStatus() == 1L) {
                ImageLinkCamera.this.pushStats.addProgress(data.getProgress());
            } else if (data.getObjStatus() == 0L) {
                boolean retry;
                // After an OutOfMemoryError the whole body reruns, including the offset-0 setup
                // when this is the first chunk.
                do {
                    retry = false;
                    try {
                        // The chunk at offset 0 starts a new object. It opens the output file,
                        // records its path and total size, then blocks until onBooleanUpdate
                        // releases the transfer.
                        if (data.getOffset() == 0L) {
                            File dir = new File(EOSCore.INSTANCE.context.getCacheDir(), "IMLPushImage");
                            // The name is the camera's object ID plus "_Unknown" and the extension
                            // CameraUtils.getFileExtension returns for the object type. For
                            // example, object ID 42 gives "IMLPushImage/42_Unknown.<extension>".
                            File file = new File(dir.getPath() + "/" + String.format("%d_Unknown",
                                    Long.valueOf(data.getObjectIDType().getObjectID())) + "."
                                    + CameraUtils.getFileExtension((int) data.getObjectIDType().getObjectType()));
                            // Any stream left from a previous object is closed before the field is
                            // replaced. Closing a FileOutputStream that is already closed has no
                            // effect.
                            if (ImageLinkCamera.this.outputStream != null) {
                                ImageLinkCamera.this.outputStream.close();
                            }

                            ImageLinkCamera.this.outputStream = new FileOutputStream(file.getPath());
                            // The path and size are keyed by the send index (the position in the
                            // push), not by the camera's object ID used in the file name.
                            String imageKey = String.format("Key_Image_%d", Long.valueOf(data.getSendObjectIndex()));
                            ImageLinkCamera.this.pushValues.put(imageKey, file.getPath());
                            String sizeKey = String.format("Key_ImageSize_%d", Long.valueOf(data.getSendObjectIndex()));
                            ImageLinkCamera.this.pushValues.put(sizeKey, data.getTotalSize());
                            ImageLinkCamera camera = ImageLinkCamera.this;
                            camera.writeState = ImageLinkCamera.stateWriting;
                            try {
                                // With no approximate size announced for this object, the first
                                // chunk wakes one thread waiting on writeSignal, if any.
                                if (!camera.hasApproxSize) {
                                    camera.signalWriteReady();
                                }

                                // This blocks until onBooleanUpdate clears transferReady and
                                // signals; the wait then sets transferReady again, so the next
                                // object waits for a new update. An interrupt ends the wait
                                // silently, and the chunk is still written.
                                ImageLinkCamera.this.awaitTransferReady();
                            } catch (InterruptedException e) {
                            }
                        }

                        // A chunk is written only if it ends within the total size. For example,
                        // offset 900 plus 200 bytes with a total of 1000 ends at 1100, so nothing
                        // is written and status becomes -1.
                        if (data.getOffset() + data.getSendSize() <= data.getTotalSize()) {
                            // This lock is the listener object's own monitor, not the camera's.
                            synchronized (this) {
                                ImageLinkCamera.this.outputStream.write(data.getObjectData(), 0, (int) data.getSendSize());
                                ImageLinkCamera.this.outputStream.flush();
                            }
                        } else {
                            status = -1;
                        }
                    } catch (OutOfMemoryError e) {
                        // Free memory and write the chunk again
                        System.gc();
                        retry = true;
                    } catch (FileNotFoundException e) {
                        status = -1;
                        // The finally block runs before this exception leaves the callback: with
                        // status -1 it closes the stream and waits in awaitObjectReady first. An
                        // IOException is handled the same way.
                        throw new SdkException(new ResultCode(3, 34));
                    } catch (IOException e) {
                        status = -1;
                        throw new SdkException(new ResultCode(1, 268435973));
                    } catch (SdkException e) {
                        // An SdkException raised inside the body only marks the chunk as failed;
                        // the callback then returns null normally.
                        status = -1;
                    } finally {
                        try {
                            // Finish the object once its last chunk arrived or writing failed
                            if (data.getOffset() + data.getSendSize() == data.getTotalSize()
                                    || status.intValue() == -1) {
                                // close does not clear the field, so the closed stream stays
                                // referenced until the next object's first chunk replaces it.
                                FileOutputStream stream = ImageLinkCamera.this.outputStream;
                                if (stream != null) {
                                    stream.close();
                                }

                                // Only an exactly completed object is counted, not a failed one.
                                // The total is set again from the send object number on each
                                // completion.
                                if (data.getOffset() + data.getSendSize() == data.getTotalSize()) {
                                    ImageLinkCamera.this.pushStats.completedObjects.incrementAndGet();
                                    ImageLinkCamera.this.pushStats.setTotalObjects((int) data.getSendObjectNumber());
                                }

                                // Each finished or failed object consumes one signalObjectReady
                                // before its list entry is updated. objectBusy starts true, so
                                // even the first object waits for a signal.
                                ImageLinkCamera.this.awaitObjectReady();
                                // The entry whose objectId equals the send index takes the
                                // camera's object ID as its object, original and group IDs, and
                                // its format from the object type. For example, entry 2 receiving
                                // object ID 7001 becomes objectId 7001.
                                for (CameraItem item : ImageLinkCamera.this.pushObjects) {
                                    if (item.objectId == data.getSendObjectIndex()) {
                                        CameraFileItem fileItem = (CameraFileItem) item;
                                        fileItem.objectId = (int) data.getObjectIDType().getObjectID();
                                        fileItem.originalId = (int) data.getObjectIDType().getObjectID();
                                        fileItem.groupId = (int) data.getObjectIDType().getObjectID();
                                        fileItem.setFormat((int) data.getObjectIDType().getObjectType());
                                    }
                                }
                            }
                        } catch (IOException | InterruptedException e) {
                        }
                    }
                } while (retry);
            }

            return null;
        }

        @Override
        public final Object setSendObjectInformation(ImageLinkService.SendObjectInformation information) {
            // The thumbnail is always named with the ".JPG" extension, whatever the object type.
            File cacheDir = EOSCore.INSTANCE.context.getCacheDir();
            String thumbPath = new File(cacheDir, "IMLPushThumbImage").getPath() + "/"
                    + String.format("%d_Unknown.JPG", Long.valueOf(information.getObjectIDType().getObjectID()));
            File file = new File(thumbPath);
            // Cleared before each object so that an approximate size from the previous object does
            // not carry over.
            ImageLinkCamera.this.hasApproxSize = false;
            boolean retry;
            do {
                retry = false;
                FileOutputStream stream = null;
                try {
                    // Each attempt opens a new stream, and the finally block closes it, including
                    // before an OutOfMemoryError retry.
                    stream = new FileOutputStream(file.getPath());
                    stream.write(information.getThumbnailData(), 0, (int) information.getThumbnailSize());
                    stream.flush();
                    String thumbKey = String.format("Key_Thumb_%d", Long.valueOf(information.getSendObjectIndex()));
                    ImageLinkCamera.this.pushValues.put(thumbKey, file.getPath());
                } catch (OutOfMemoryError e) {
                    // Free memory and write the thumbnail again
                    System.gc();
                    retry = true;
                } catch (FileNotFoundException e) {
                    // Exceptions rethrown here leave after the finally block closes the stream, so
                    // the approximate size, list and write-state steps below are skipped.
                    throw new SdkException(new ResultCode(3, 34));
                } catch (IOException e) {
                    throw new SdkException(new ResultCode(1, 268435973));
                } catch (SdkException e) {
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } while (retry);

            // The approximate size is recorded for every object, including 0; only a value above 0
            // sets hasApproxSize.
            String sizeKey = String.format("Key_ApproxSize_%d", Long.valueOf(information.getSendObjectIndex()));
            ImageLinkCamera.this.pushValues.put(sizeKey, information.getApproxDataSize());
            if (information.getApproxDataSize() > 0L) {
                ImageLinkCamera.this.hasApproxSize = true;
            }

            if (information.getSendObjectIndex() == 1L) {
                // First object of a push: build the list of all objects announced
                ImageLinkCamera.this.pushStats.completedObjects.set(0);
                ImageLinkCamera.this.pushStats.setTotalObjects((int) information.getSendObjectNumber());
                ImageLinkCamera.this.pushObjects.clear();
                // Entries get consecutive objectIds starting at this index. For example, a send
                // object number of 3 gives objectIds 1, 2 and 3. All of them take the first
                // object's type, because the other objects' types are not yet known; their own
                // announcements correct it later.
                int index = (int) information.getSendObjectIndex();
                int count = 0;
                while (count < information.getSendObjectNumber()) {
                    long objectType = information.getObjectIDType().getObjectType();
                    int nextIndex = index + 1;
                    CameraFileItem fileItem = CameraFileItem.create(index, (int) objectType, 0);
                    EOSCamera.UcMode pushMode = EOSCamera.UcMode.EOS_UC_MODE_OBJECTPUSH;
                    // Item fields are written under the item's monitor, the same lock
                    // isDownloadable and loadCommandClass use when reading them.
                    synchronized (fileItem) {
                        fileItem.ucMode = pushMode;
                    }

                    // Every entry after the first starts with selected TRUE; the entry's own
                    // announcement switches it to FALSE, so TRUE marks objects whose information
                    // has not arrived yet.
                    if (count > 0) {
                        Boolean selected = Boolean.TRUE;
                        synchronized (fileItem) {
                            fileItem.selected = selected;
                        }
                    }

                    ImageLinkCamera.this.pushObjects.add(fileItem);
                    count++;
                    index = nextIndex;
                }

                // The item list is published as event 42 on the looper thread.
                final FileItemList itemList = new FileItemList(ImageLinkCamera.this.pushObjects);
                Looper looper = EOSCore.getCallbackLooper();
                new Handler(looper).post(new Runnable() {
                    @Override
                    public final void run() {
                        CoreEvent data = new CoreEvent(42, itemList);
                        EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, this, data);
                    }
                });
            } else if (2L <= information.getSendObjectIndex()) {
                for (CameraItem item : ImageLinkCamera.this.pushObjects) {
                    if (item.objectId == information.getSendObjectIndex()) {
                        CameraItem template = CameraFileItem.create(0, (int) information.getObjectIDType().getObjectType(), 0);
                        item.fileName = template.fileName;
                        item.format = template.format;
                        item.mediaType = template.mediaType;
                        item.setKind(template.getKind());
                        if (item instanceof CameraFileItem) {
                            CameraFileItem fileItem = (CameraFileItem) item;
                            Boolean selected = Boolean.FALSE;
                            synchronized (fileItem) {
                                fileItem.selected = selected;
                            }
                        }
                    }
                }
            }

            // The thumbnail and list updates above have already happened when a recorded write
            // error turns the reply into fail reason 801 "Write File Error".
            if (ImageLinkCamera.this.writeState.equals(ImageLinkCamera.stateWriteError)) {
                return new ImageLinkService.ActionFailReason(801L, "Write File Error");
            }

            return null;
        }

        @Override
        public final Object setUsecaseStatus(ImageLinkService.UsecaseInformation information) {
            EOSCamera.UcMode neutral = EOSCamera.UcMode.EOS_UC_MODE_NEUTRAL;
            String name = information.getName();
            int status = (int) information.getStatus();
            int useCase;
            // Each known use case name maps to a number. Any other name becomes -1, which sets the
            // mode to NONE below.
            switch (name) {
                case "Disconnect":
                    useCase = 0;
                    break;
                case "ObjectPull":
                    useCase = 1;
                    break;
                case "ObjectPush":
                    useCase = 2;
                    break;
                case "CapabilityPush":
                    useCase = 3;
                    break;
                case "ConnectionCheck":
                    useCase = 4;
                    break;
                case "RemoteCapture":
                    useCase = 5;
                    break;
                default:
                    useCase = -1;
                    break;
            }

            // For each known use case, status 1 enters the matching mode and any other status
            // returns to NEUTRAL. The connect methods spin until NEUTRAL, so it is the end of a
            // use case that lets them continue.
            switch (useCase) {
                case 0:
                    if (information.getStatus() == 1L) {
                        ImageLinkCamera.this.onModeChanged(EOSCamera.UcMode.EOS_UC_MODE_DISSCONNECT);
                    } else if (information.getStatus() == 2L) {
                        ImageLinkCamera.this.onModeChanged(neutral);
                    } else {
                        ImageLinkCamera.this.onModeChanged(neutral);
                    }
                    break;
                case 1:
                    if (information.getStatus() == 1L) {
                        ImageLinkCamera.this.onModeChanged(EOSCamera.UcMode.EOS_UC_MODE_OBJECTPULL);
                    } else if (information.getStatus() == 2L) {
                        ImageLinkCamera.this.onModeChanged(neutral);
                    } else {
                        ImageLinkCamera.this.onModeChanged(neutral);
                    }
                    break;
                case 2:
                    if (information.getStatus() == 1L) {
                        ImageLinkCamera.this.onModeChanged(EOSCamera.UcMode.EOS_UC_MODE_OBJECTPUSH);
                        // The start of a push also posts event 62 with argument 1 to the callback
                        // looper.
                        Looper looper = EOSCore.getCallbackLooper();
                        new Handler(looper).post(new Runnable() {
                            @Override
                            public final void run() {
                                CoreEvent data = new CoreEvent(62, 1);
                                EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, this, data);
                            }
                        });
                    } else if (information.getStatus() == 2L) {
                        ImageLinkCamera.this.onModeChanged(neutral);
                        try {
                            // The end of the push closes any object stream still open, so an
                            // unfinished object's file is left with the chunks written so far.
                            FileOutputStream stream = ImageLinkCamera.this.outputStream;
                            if (stream != null) {
                                stream.close();
                            }
                        } catch (IOException e) {
                        }
                        // Push ended before all announced objects were received
                        if (ImageLinkCamera.this.pushStats.completedObjects.get() < ImageLinkCamera.this.pushStats.totalObjects.get()) {
                            // Event 61 carries the code 536870914. The counters are reset
                            // afterwards, so a later end without a new push does not post the
                            // event again. When all objects arrived, the counters are left
                            // unchanged.
                            Looper looper = EOSCore.getCallbackLooper();
                            new Handler(looper).post(new Runnable() {
                                @Override
                                public final void run() {
                                    CoreEvent data = new CoreEvent(61, 536870914);
                                    EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, this, data);
                                }
                            });
                            ImageLinkCamera.this.pushStats.completedObjects.set(0);
                            ImageLinkCamera.this.pushStats.setTotalObjects(0);
                        }
                    } else {
                        ImageLinkCamera.this.onModeChanged(neutral);
                    }
                    break;
                case 3:
                    if (information.getStatus() == 1L) {
                        ImageLinkCamera.this.onModeChanged(EOSCamera.UcMode.EOS_UC_MODE_CAPABILITYPUSH);
                    } else if (information.getStatus() == 2L) {
                        ImageLinkCamera.this.onModeChanged(neutral);
                    } else {
                        ImageLinkCamera.this.onModeChanged(neutral);
                    }
                    break;
                case 4:
                    if (information.getStatus() == 1L) {
                        ImageLinkCamera.this.onModeChanged(EOSCamera.UcMode.EOS_UC_MODE_CONNECTIONCHECK);
                    } else if (information.getStatus() == 2L) {
                        ImageLinkCamera.this.onModeChanged(neutral);
                    } else {
                        ImageLinkCamera.this.onModeChanged(neutral);
                    }
                    break;
                case 5:
                    if (information.getStatus() == 1L) {
                        ImageLinkCamera.this.onModeChanged(EOSCamera.UcMode.EOS_UC_MODE_REMOTECAPTURE);
                    } else if (information.getStatus() == 2L) {
                        ImageLinkCamera.this.onModeChanged(neutral);
                    } else {
                        ImageLinkCamera.this.onModeChanged(neutral);
                    }
                    break;
                default:
                    ImageLinkCamera.this.onModeChanged(EOSCamera.UcMode.EOS_UC_MODE_NONE);
                    break;
            }

            // The reply echoes the use case name and the status received, with the fixed values 0
            // and 1 between them.
            return new ImageLinkService.UsecaseInformation(name, 0, 1, status);
        }

        // The device, connect-request and packet notifications are accepted with no effect, and
        // setMovieExtProperty returns null.
        @Override
        public final void notifyDeviceAppeared(ImageLinkService.PeerDeviceInformation information) {
        }

        @Override
        public final void notifyDeviceDisappeared(String deviceName) {
        }

        @Override
        public final void notifyRecvConnectRequest(String request) {
        }

        @Override
        public final void notifyRespResPacketEnd() {
        }

        @Override
        public final void notifyRespResPacketStart() {
        }

        @Override
        public final Object setMovieExtProperty(ImageLinkService.RequestMovieExtProperty property) {
            return null;
        }
    };
    /**
     * signalWriteReady signals this condition from setObjectData; nothing in this class waits on
     * it.
     */
    public final ReentrantLock writeLock = new ReentrantLock();
    public final Condition writeSignal = writeLock.newCondition();
    /**
     * true means awaitTransferReady must block. onBooleanUpdate sets it to false and signals, and
     * the waiter sets it back to true, so each update releases one object. It starts true, so the
     * first object waits for the first update.
     */
    public boolean transferReady = true;
    public final ReentrantLock transferLock = new ReentrantLock();
    public final Condition transferSignal = transferLock.newCondition();
    /**
     * Works like transferReady: signalObjectReady clears it, and awaitObjectReady blocks while it
     * is true, then sets it again.
     */
    public boolean objectBusy = true;
    public final ReentrantLock objectLock = new ReentrantLock();
    public final Condition objectSignal = objectLock.newCondition();

    /**
     * Builds the camera from a detection map. Any missing key leaves the matching field null, and
     * the map is also passed to the superclass.
     */
    public ImageLinkCamera(HashMap map) {
        super(map);
        this.targetId = (String) map.get("EOS_DETECT_CAMERA_UUID");
        Boolean loggingEnabled = CameraUtils.LOGGING_ENABLED;
        this.vendExtVer = (String) map.get("EOS_DETECT_CAMERA_VENDEXTVER");
        this.ipAddress = (String) map.get("EOS_DETECT_CAMERA_IP_ADDRESS");
    }

    // Duration is given as "HH:MM:SS"; only minutes and seconds are compared against the limit
    public static boolean isWithinMinutes(int minutes, String duration) {
        Boolean result = Boolean.FALSE;
        // A null duration, or one not exactly 8 characters long, counts as within the limit.
        if (duration != null && duration.length() == 8) {
            try {
                // For example, a 2-minute limit with "00:02:00" gives 2 * 60 + 0 = 120 <= 120, so
                // true, while "00:02:01" gives 121, so false. Non-numeric parts throw, which is
                // caught, and the result stays FALSE.
                if (Integer.parseInt(duration.substring(3, 5)) * 60 + Integer.parseInt(duration.substring(6, 8)) <= minutes * 60) {
                    result = Boolean.TRUE;
                }
            } catch (Exception e) {
            }
        } else {
            result = Boolean.TRUE;
        }

        return result;
    }

    @Override
    public final boolean isTransferOnly() {
        boolean result;
        // modelCode may have been replaced during connect from the vendor extension version, so
        // the result can change after connecting.
        switch (this.modelCode) {
            case 54525952:
            case 54788096:
            case 55836672:
            case 55902208:
            case 56688640:
            case 56885248:
            case 57016320:
            case 57999360:
            case 58195968:
            case 58261504:
            case 58851328:
            case 59047936:
            case 59965440:
            case 60096512:
                result = true;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public final ResultCode fetchProperty(int propertyId) {
        ResultCode result = ResultCode.NO_ERROR;

        try {
            SdkException.throwIf(!this.connected, ResultCode.ERROR_BUSY);
            AsyncCommand2 command = new CameraCommand(this);
            command.mode = 2;
            command.callback = new ListenerNotifier(this);
            result = CommandQueue.INSTANCE.submitAndWait(command);
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }

        return result;
    }

    /**
     * Returns 0 when the pull operating flag is 1, whether it was reported or forced by custom
     * mode A. It returns -1 otherwise, including before any capability message.
     */
    public final int checkPullOperating() {
        Integer pullOperating = (Integer) this.capabilityValues.get("IML_CAPABILITYPUSH_PULL_OPERATING");
        if (pullOperating != null && pullOperating.intValue() == 1) {
            return 0;
        }

        return -1;
    }

    @Override
    public final int getUsbProductId(int modelCode) {
        int[] values = app.iptc.CameraCodeNames.values();
        int productId = 0;
        for (int value : values) {
            if (app.iptc.CameraCodeNames.getPackedValue(value) == modelCode) {
                productId = app.iptc.CameraCodeNames.getCommandCode(value);
                break;
            }
        }

        return productId;
    }

    @Override
    public final EOSCamera.UcMode getUcMode() {
        synchronized (this) {
            return this.useCaseMode;
        }
    }

    @Override
    public final Date getCameraDate() {
        try {
            SdkException.throwIf(!this.connected, ResultCode.ERROR_BUSY);
            AsyncCommand2 command = new GetDateTimeTask(this);
            command.mode = 2;
            command.callback = new CommandCallback() {
                @Override
                public final void onComplete(AsyncCommand2 finished) {
                    if (finished.result.code == 0) {
                        ImageLinkCamera.this.cameraDate = ((GetDateTimeTask) finished).dateTaken;
                    }
                }
            };
            CommandQueue.INSTANCE.submitAndWait(command);
        } catch (SdkException e) {
        } catch (Exception e) {
        }

        return this.cameraDate;
    }

    @Override
    public final boolean isDownloadable(CameraItem item) {
        CameraItem.ItemFormat mp4 = CameraItem.ItemFormat.EOS_FORMAT_MP4;
        CameraItem.ItemFormat mov = CameraItem.ItemFormat.EOS_FORMAT_MOV;
        CameraItem.ItemFormat format = item.format;
        // The unknown, CR2, CRW and AVI formats are never downloadable. Other formats are
        // downloadable unless the model's group below limits movies by duration.
        if (format != CameraItem.ItemFormat.EOS_FORMAT_UNKNOWN && format != CameraItem.ItemFormat.EOS_FORMAT_CR2
                && format != CameraItem.ItemFormat.EOS_FORMAT_CRW && format != CameraItem.ItemFormat.EOS_FORMAT_AVI) {
            boolean result = true;
            switch (this.modelCode) {
                // In this group only MOV files are limited, to 2 minutes of the minutes and
                // seconds part.
                case 51904512:
                case 52690944:
                case 53870592:
                case 54067200:
                    if (format == mov) {
                        result = isWithinMinutes(2, item.getDuration());
                    }
                    break;
                // In this group both MP4 and MOV are limited to 2 minutes.
                case 54001664:
                case 54042624:
                case 54657024:
                case 54919168:
                case 54984704:
                case 55115776:
                case 56098816:
                case 56164352:
                case 56623104:
                case 57081856:
                case 57671680:
                case 58720256:
                    if (format != mp4 && format != mov) {
                        break;
                    }
                    result = isWithinMinutes(2, item.getDuration());
                    break;
                // MP4 and MOV are limited to 2 minutes unless the item's movie mode is 16777227,
                // which skips the duration check.
                case 54525952:
                case 54788096: {
                    if (format != mp4 && format != mov) {
                        break;
                    }
                    int movieMode;
                    synchronized (item) {
                        movieMode = item.movieMode;
                    }
                    if (movieMode == 16777227) {
                        break;
                    }
                    result = isWithinMinutes(2, item.getDuration());
                    break;
                }
                // The same exemption for movie mode 16777227 applies, but the limit is 5 minutes.
                // For example, a MOV with "00:04:59" is downloadable and one with "00:05:01" is
                // not.
                case 55836672:
                case 55902208:
                case 56688640:
                case 56885248:
                case 57016320:
                case 57999360:
                case 58195968:
                case 58261504: {
                    if (format != mp4 && format != mov) {
                        break;
                    }
                    int movieMode;
                    synchronized (item) {
                        movieMode = item.movieMode;
                    }
                    if (movieMode == 16777227) {
                        break;
                    }
                    result = isWithinMinutes(5, item.getDuration());
                    break;
                }
                default:
                    break;
            }

            return result;
        }

        return false;
    }

    public final void clearState() {
        ResultCode result = ResultCode.NO_ERROR;
    }

    @Override
    public final void requestVolumeInfo(long volume) {
        try {
            SdkException.throwIf(!this.connected, ResultCode.ERROR_BUSY);
        } catch (SdkException e) {
        } catch (Exception e) {
        }
    }

    @Override
    public final void onBooleanUpdate(Boolean success) {
        Integer currentState = this.writeState;
        Integer errorState = ImageLinkCamera.stateWriteError;
        if (currentState.equals(errorState)) {
            return;
        }

        if (!success) {
            this.writeState = errorState;
            Looper looper = EOSCore.getCallbackLooper();
            // The release runs 200 ms later on the callback looper thread. It submits a
            // CameraCommand with ReleaseCameraCallback, or does nothing if the camera has
            // disconnected by then.
            new Handler(looper).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ImageLinkCamera camera = ImageLinkCamera.this;
                    try {
                        SdkException.throwIf(!camera.connected, ResultCode.ERROR_BUSY);
                        AsyncCommand2 command = new CameraCommand(camera);
                        command.mode = 2;
                        command.callback = new ReleaseCameraCallback(camera);
                        CommandQueue.INSTANCE.submitAndWait(command);
                    } catch (SdkException e) {
                    } catch (Exception e) {
                    }
                }
            }, 200L);
        } else if (this.writeState.equals(ImageLinkCamera.stateWriting)) {
            this.writeState = ImageLinkCamera.stateIdle;
        }

        // transferReady stays false until a waiter consumes it, so if no object is waiting yet,
        // the next awaitTransferReady returns immediately.
        this.transferLock.lock();
        try {
            this.transferReady = false;
            this.transferSignal.signal();
        } finally {
            this.transferLock.unlock();
        }
    }

    @Override
    public final ResultCode getProperty(PropertyValue property, boolean sync, final EOSCamera.ErrorCallback callback) {
        ResultCode result = ResultCode.NO_ERROR;

        try {
            SdkException.throwIf(!this.connected, ResultCode.ERROR_BUSY);
            SdkException.throwIfNull(ResultCode.ERROR_GENERIC, property.getValue());
            AsyncCommand2 command = new NfcUpdateTask(this, property.propertyId, property.dataType, property.getValue());
            command.mode = property.propertyId == 1296 ? 1 : 2;
            command.callback = new CommandCallback() {
                @Override
                public final void onComplete(AsyncCommand2 finished) {
                    SetPropertyCommand setCommand = (SetPropertyCommand) finished;
                    // On a failed update the property is re-announced so that listeners read its
                    // current value again; the caller's callback receives the result either way.
                    if (setCommand.result.code != 0) {
                        ImageLinkCamera.this.notifyPropertyChanged(setCommand.propertyId);
                    }

                    if (callback != null) {
                        EOSCamera.final_error_callback(callback, setCommand.result);
                    }
                }
            };
            if (sync) {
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

    @Override
    public final ResultCode openSession() {
        ResultCode result;
        ImageLinkController controller = ImageLinkController.INSTANCE;
        // The listener is installed before the request so that capability and use-case callbacks
        // arriving during the connect reach this camera.
        controller.listenerDelegate = this.requestListener;

        try {
            SdkException.throwIf(this.connected, ResultCode.ERROR_CANCEL);
            this.connected = false;
            // Request 4 targets targetId. The response listener returns the code it gets
            // unchanged, and a non-zero reply fails the connect with ResultCode(1, reply).
            int response = controller.sendRequest(4, this.targetId, new ImageLinkService.ResponseListener() {
                @Override
                public final int onResponse(int code, Object data) {
                    return code;
                }
            }, null);
            SdkException.throwIf(response != 0, new ResultCode(1, response));

            // This poll has no timeout. It ends when a use-case callback sets NEUTRAL, or when an
            // interrupt throws InterruptedException, which the catch turns into ERROR_FAILED and a
            // disconnect.
            while (this.getUcMode() != EOSCamera.UcMode.EOS_UC_MODE_NEUTRAL) {
                Thread.sleep(10L);
            }

            // loadVolumes reads the card-protect flag, so it runs after the capability callbacks
            // received while waiting.
            result = this.loadVolumes();
            SdkException.throwIf(result.code != 0, ResultCode.ERROR_CANCEL);
            PropertyValue modeValue = this.modeValue;
            synchronized (modeValue) {
                modeValue.value = 0;
            }

            Integer customMode = (Integer) this.capabilityValues.get("IML_CAPABILITYPUSH_CUSTOMMODE");
            if (customMode != null && (customMode.intValue() & customModeA.intValue()) != 0) {
                PropertyValue customModeValue = this.modeValue;
                synchronized (customModeValue) {
                    customModeValue.value = 1;
                }
            }

            // cameraHandle stays -1 while connected and is set back to 0 below when the connect
            // fails.
            this.cameraHandle = -1L;
            this.connected = true;
            this.legacyFlag = true;
            String version = this.vendExtVer;
            if (version != null) {
                // The third part of the vendor extension version is the product code in hex
                String[] parts = version.split("-", 0);
                // The version needs at least four dash-separated parts, and the third is read as
                // hex. For example, "a-b-1A2B-c" gives 0x1A2B = 6699. Text that is not hex throws
                // NumberFormatException, which fails the connect.
                if (3 < parts.length) {
                    int productCode = (int) Long.parseLong(parts[2], 16);
                    int[] values = app.iptc.CameraCodeNames.values();
                    int match = 0;
                    // The first value whose command code matches wins. With no match, modelCode
                    // keeps its current value.
                    for (int value : values) {
                        if (app.iptc.CameraCodeNames.getCommandCode(value) == productCode) {
                            match = value;
                            break;
                        }
                    }

                    if (match != 0) {
                        this.modelCode = app.iptc.CameraCodeNames.getPackedValue(match);
                    }
                }
            }

            // Each existing directory under the files directory is removed with a shell "rm -R";
            // exec starts the process and returns without waiting for it to finish. Failures are
            // ignored one directory at a time.
            Runtime runtime = Runtime.getRuntime();
            for (int i = 0; i < 4; i++) {
                try {
                    File dir = new File(EOSCore.INSTANCE.context.getFilesDir(), cacheDirNames2[i]);
                    if (dir.exists()) {
                        runtime.exec("rm -R " + dir.getPath());
                    }
                } catch (Exception e) {
                }
            }

            // mkdir creates only the last level, under the cache directory, and failures are
            // ignored.
            for (int i = 0; i < 4; i++) {
                try {
                    File dir = new File(EOSCore.INSTANCE.context.getCacheDir(), cacheDirNames2[i]);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                } catch (Exception e) {
                }
            }

            EOSCore core = EOSCore.INSTANCE;
            this.imageDir = core.context.getFilesDir().getPath() + "/EOSImage";
            this.imageSecondDir = core.context.getFilesDir().getPath() + "/EOSImageSecond";
            // Pinging starts only once connected is true; disconnect stops it.
            PingMonitor.start(this);
        } catch (SdkException e) {
            result = e.error;
            this.disconnect();
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
            this.disconnect();
        }

        if (!this.connected) {
            this.cameraHandle = 0L;
        }

        return result;
    }

    @Override
    public final void onModeChanged(EOSCamera.UcMode mode) {
        synchronized (this) {
            this.useCaseMode = mode;
        }
    }

    @Override
    public final synchronized void disconnect() {
        ImageLinkController.INSTANCE.listenerDelegate = null;
        this.targetId = null;
        this.vendExtVer = null;
        this.onModeChanged(EOSCamera.UcMode.EOS_UC_MODE_NONE);
        EOSCore.setOption(268435461, Boolean.FALSE);
        EOSCore.setOption(268435462, 0);
        EOSCore.setOption(268435463, 0);
        PingMonitor.stop();
        if (!this.connected) {
            return;
        }

        try {
            LiveViewThread.instance.startDownloadFrames();
            CommandQueue.INSTANCE.cancelCommands(EnumSet.of(AsyncCommand2.CommandType.CommandALL));
            List<VolumeState> volumes = this.volumes;
            if (volumes != null) {
                volumes.clear();
                this.volumes = null;
            }

            long cameraHandle = this.cameraHandle;
            if (cameraHandle != 0L) {
                // The event handlers are set to null before the session is closed and released, so
                // no more native events reach this object.
                SDK.EdsSetPropertyEventHandler(cameraHandle, 256, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetObjectEventHandler(this.cameraHandle, 512, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetCameraStateEventHandler(this.cameraHandle, 768, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsCloseSession(this.cameraHandle);
                SDK.EdsRelease(this.cameraHandle);
                this.cameraHandle = 0L;
            }

            this.connected = false;
            long imageHandle = this.deviceRef;
            if (imageHandle != 0L) {
                SDK.EdsRelease(imageHandle);
                this.deviceRef = 0L;
            }

            this.itemDatabase = null;
        } catch (Exception e) {
        } finally {
            this.connected = false;
        }
    }

    @Override
    public final void fetchFileInfo(CameraItem item, EOSCamera.ErrorCallback callback) {
        this.cancelDownloads(3, true, callback);
    }

    @Override
    public final ResultCode unlock(EOSCamera.LockType lockType) {
        return ResultCode.NO_ERROR;
    }

    @Override
    public final ResultCode loadVolumes() {
        ResultCode result = ResultCode.NO_ERROR;
        List volumes = this.volumes;
        if (volumes == null) {
            SDK.VolumeInfo info = new SDK.VolumeInfo();
            info.mVolumeLabel = "SD";
            info.mAccess = 2;
            Integer cardProtect = (Integer) this.capabilityValues.get("IML_CAPABILITYPUSH_CARDPROTECT");
            if (cardProtect != null && cardProtect.intValue() == 1) {
                info.mAccess = 0;
            }

            VolumeState volume = new VolumeState(65537, 0L);
            volume.updateFromVolumeInfo(info);
            LinkedList list = new LinkedList<>();
            volumes = list;
            list.add(volume);
        }

        this.volumes = volumes;
        return result;
    }

    /**
     * Connects in the same way as openSession, but sends request 6 with connDevInfo instead of
     * request 4 with targetId, and fails with ERROR_GENERIC when connDevInfo is null.
     */
    public final ResultCode connectDevice() {
        ResultCode result;
        ImageLinkController controller = ImageLinkController.INSTANCE;
        controller.listenerDelegate = this.requestListener;

        try {
            SdkException.throwIf(this.connected, ResultCode.ERROR_CANCEL);
            ImageLinkService.ConnDevInfo info = this.connDevInfo;
            SdkException.throwIfNull(ResultCode.ERROR_GENERIC, info);
            this.connected = false;
            int response = controller.sendRequest(6, this.connDevInfo, new ImageLinkService.ResponseListener() {
                @Override
                public final int onResponse(int code, Object data) {
                    return code;
                }
            }, null);
            SdkException.throwIf(response != 0, new ResultCode(1, response));

            // This poll has no timeout. It ends when a use-case callback sets NEUTRAL, or when an
            // interrupt turns into ERROR_FAILED and a disconnect.
            while (this.getUcMode() != EOSCamera.UcMode.EOS_UC_MODE_NEUTRAL) {
                Thread.sleep(10L);
            }

            result = this.loadVolumes();
            SdkException.throwIf(result.code != 0, ResultCode.ERROR_CANCEL);
            PropertyValue modeValue = this.modeValue;
            synchronized (modeValue) {
                modeValue.value = 0;
            }

            Integer customMode = (Integer) this.capabilityValues.get("IML_CAPABILITYPUSH_CUSTOMMODE");
            if (customMode != null && (customMode.intValue() & customModeA.intValue()) != 0) {
                PropertyValue customModeValue = this.modeValue;
                synchronized (customModeValue) {
                    customModeValue.value = 1;
                }
            }

            this.cameraHandle = -1L;
            this.connected = true;
            this.legacyFlag = true;
            String version = this.vendExtVer;
            if (version != null) {
                // The third part of the vendor extension version is the product code in hex
                String[] parts = version.split("-", 0);
                if (3 < parts.length) {
                    // parts[2] is read as hex; for example "1A2B" gives 6699. Text that is not hex
                    // throws NumberFormatException, which fails the connect.
                    int productCode = (int) Long.parseLong(parts[2], 16);
                    int[] values = app.iptc.CameraCodeNames.values();
                    int match = 0;
                    for (int value : values) {
                        if (app.iptc.CameraCodeNames.getCommandCode(value) == productCode) {
                            match = value;
                            break;
                        }
                    }

                    if (match != 0) {
                        this.modelCode = app.iptc.CameraCodeNames.getPackedValue(match);
                    }
                }
            }

            Runtime runtime = Runtime.getRuntime();
            for (int i = 0; i < 4; i++) {
                try {
                    File dir = new File(EOSCore.INSTANCE.context.getFilesDir(), cacheDirNames2[i]);
                    if (dir.exists()) {
                        // Each existing directory under the files directory is removed with a
                        // shell "rm -R" that is not waited for.
                        runtime.exec("rm -R " + dir.getPath());
                    }
                } catch (Exception e) {
                }
            }

            for (int i = 0; i < 4; i++) {
                try {
                    File dir = new File(EOSCore.INSTANCE.context.getCacheDir(), cacheDirNames2[i]);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                } catch (Exception e) {
                }
            }

            EOSCore core = EOSCore.INSTANCE;
            this.imageDir = core.context.getFilesDir().getPath() + "/EOSImage";
            this.imageSecondDir = core.context.getFilesDir().getPath() + "/EOSImageSecond";
            PingMonitor.start(this);
        } catch (SdkException e) {
            result = e.error;
            this.disconnect();
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
            this.disconnect();
        }

        if (!this.connected) {
            this.cameraHandle = 0L;
        }

        return result;
    }

    @Override
    public final void downloadRawDisplayImage(CameraItem item, EOSCamera.ErrorCallback callback) {
        try {
            SdkException.throwIf(!this.connected, ResultCode.ERROR_BUSY);
            SdkException.throwIfNull(new ResultCode(1, 268435971), item);
            SdkException.throwIf(!CameraItem.getExtension(item.fileName).equalsIgnoreCase("CR2"), new ResultCode(1, 268435979));
            throw new SdkException(new ResultCode(1, 268435473));
        } catch (SdkException e) {
        } catch (Exception e) {
        }
    }

    public final CameraFileItem getPushObject(int index) {
        // index is a 0-based list position, so send index 1 is position 0. An index past the end
        // returns null.
        return this.pushObjects.size() > index ? (CameraFileItem) this.pushObjects.get(index) : null;
    }

    public final void signalWriteReady() {
        this.writeLock.lock();
        try {
            this.writeSignal.signal();
        } finally {
            this.writeLock.unlock();
        }
    }

    public final void awaitTransferReady() throws InterruptedException {
        this.transferLock.lock();
        try {
            // The loop re-checks the flag after each wake, so a spurious wakeup does not let the
            // caller through.
            while (this.transferReady) {
                this.transferSignal.await();
            }

            this.transferReady = true;
        } finally {
            this.transferLock.unlock();
        }
    }

    /**
     * Blocks until signalObjectReady clears objectBusy, then sets it again, so each signal
     * releases one object.
     */
    public final void awaitObjectReady() throws InterruptedException {
        this.objectLock.lock();
        try {
            while (this.objectBusy) {
                this.objectSignal.await();
            }

            this.objectBusy = true;
        } finally {
            this.objectLock.unlock();
        }
    }

    /**
     * If no object is waiting, the cleared flag lets the next awaitObjectReady pass without
     * blocking.
     */
    public final void signalObjectReady() {
        this.objectLock.lock();
        try {
            this.objectBusy = false;
            this.objectSignal.signal();
        } finally {
            this.objectLock.unlock();
        }
    }

    @Override
    public final String getCameraName() {
        if (this.cameraName.equals("Canon unknown model")) {
            int modelCode = this.modelCode;
            if (modelCode == 51904512) {
                this.cameraName = "Canon PowerShot ELPH 320 HS";
                return "Canon PowerShot ELPH 320 HS";
            }

            if (modelCode == 52690944) {
                this.cameraName = "Canon PowerShot ELPH 530 HS";
                return "Canon PowerShot ELPH 530 HS";
            }
        }

        return this.cameraName;
    }

    @Override
    public final Class<?> loadClass(String className) {
        Class loaded = null;
        try {
            loaded = Class.forName(Pattern.compile("EOS").matcher(className).replaceAll("IML"));
        } catch (Exception e) {
        }

        return loaded;
    }

    @Override
    public final Class<?> loadClassSafe(String className) {
        Class loaded = null;
        try {
            loaded = Class.forName(Pattern.compile("EOS").matcher(className).replaceAll("IML"));
        } catch (Exception e) {
        }

        return loaded;
    }

    @Override
    public final VolumeState findActiveVolume() {
        List<VolumeState> volumes = this.volumes;
        if (volumes == null) {
            return null;
        }

        Iterator<VolumeState> iterator = volumes.iterator();
        if (iterator.hasNext()) {
            this.currentVolume = iterator.next();
        }

        return this.currentVolume;
    }

    @Override
    public final Class loadCommandClass(CameraItem item, String className) {
        EOSCamera.UcMode pushMode = EOSCamera.UcMode.EOS_UC_MODE_OBJECTPUSH;
        Class loaded = null;
        try {
            Matcher matcher = Pattern.compile("EOS").matcher(className);
            if (item != null) {
                CameraFileItem fileItem = (CameraFileItem) item;
                EOSCamera.UcMode itemMode;
                synchronized (fileItem) {
                    itemMode = fileItem.ucMode;
                }

                if (itemMode == pushMode) {
                    return Class.forName(matcher.replaceAll("IMLObjectPush"));
                }
            }

            loaded = this.getUcMode() == pushMode ? Class.forName(matcher.replaceAll("IMLObjectPush"))
                    : Class.forName(matcher.replaceAll("IML"));
        } catch (Exception e) {
        }

        return loaded;
    }

    @Override
    public final boolean isWritable() {
        if (this.connected) {
            Integer cardProtect = (Integer) this.capabilityValues.get("IML_CAPABILITYPUSH_CARDPROTECT");
            if (cardProtect != null && cardProtect.intValue() == 1) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean isBasicGroup() {
        // true only when the last GroupType reported was exactly "Basic".
        Integer groupType = (Integer) this.capabilityValues.get("IML_CAPABILITYPUSH_GROUPTYPE");
        return groupType != null && groupType.intValue() == 1;
    }

    /**
     * Builds the camera from discovery information without a detection map, copying each non-null
     * field: model name, host name as the nickname, target ID, vendor extension version and IP
     * address.
     */
    public ImageLinkCamera(ImageLinkService.ConnDevInfo info) {
        super((HashMap) null);
        this.connDevInfo = info;
        if (info.getModelName() != null) {
            this.cameraName = this.connDevInfo.getModelName();
        }

        if (this.connDevInfo.getHostName() != null) {
            this.nickName = this.connDevInfo.getHostName();
        }

        if (this.connDevInfo.getTargetId() != null) {
            this.targetId = this.connDevInfo.getTargetId();
        }

        if (this.connDevInfo.getDevSrvInfo() != null) {
            this.vendExtVer = ((ImageLinkService.DevSrvInfo) this.connDevInfo.getDevSrvInfo()).getVendExtVer();
        }

        if (this.connDevInfo.getIpAddr() != null) {
            this.ipAddress = this.connDevInfo.getIpAddr();
        }
    }

    public final boolean supportsSendObject() {
        return true;
    }

    public final boolean supportsPairing() {
        return false;
    }

    public final int getMaxConcurrentRequests() {
        return 3;
    }

    public final int getMinVersion() {
        return 1;
    }

    /**
     * completedObjects counts finished objects against totalObjects, which is set from the send
     * object number. progressValues only grows: nothing in this class removes entries after
     * construction.
     */
    public static final class PushStats {
        public AtomicInteger totalObjects = new AtomicInteger();
        public AtomicInteger completedObjects = new AtomicInteger();
        public CopyOnWriteArrayList<Long> progressValues = new CopyOnWriteArrayList<>();

        public PushStats() {
            this.totalObjects.set(0);
            this.completedObjects.set(0);
            this.progressValues.clear();
        }

        /**
         * A report of 100 is followed by the value 4294967295 (2^32 - 1). For example, reports of
         * 40 and 100 leave [40, 100, 4294967295].
         */
        public final void addProgress(Long progress) {
            this.progressValues.add(progress);
            if (progress.longValue() == 100L) {
                this.progressValues.add(Long.valueOf(4294967295L));
            }
        }

        public final void setTotalObjects(int total) {
            this.totalObjects.set(total);
        }
    }
}
