// Stand-in for the camera maker's native library EDSDKCore behind com.fenrovex.eos.SDK (a
// Robolectric shadow; SDK.java is unchanged). It plays one plain camera whose card is the folder
// named by the system property "mft.camera.card": with no folder set, no camera appears. Its model
// code is the system property "mft.camera.model" (a number), else MODEL_CODE.
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's camera-library calls from a folder of files instead of a connected camera, so
 * its results show nothing of what the real library returns. Fixed handles stand for the device,
 * the camera and one or two volumes. Folders and files below a volume get a handle when they are
 * first listed, and these are kept in static maps that reset() clears along with the session, the
 * pairing, queued events and set properties. Handlers registered by class and method name are
 * called by reflection only when the app polls EdsGetEvent. Before delivering, that poll notices a
 * removed card setting and, once EdsOpenSession has opened the session, new shots that have
 * finished writing and a changed live-view setting. Thumbnails, previews, live-view frames and
 * transcoded copies are JPEGs scaled down from the card's files or from the bytes passed in, and
 * the calls grouped at the end fail whatever their arguments.
 */
@Implements(className = "com.fenrovex.eos.SDK", isInAndroidSdk = false)
public class ShadowSDK {
    /** The system property naming the card folder. */
    public static final String CARD_PROPERTY = "mft.camera.card";
    /** The system property giving the camera's model code. */
    public static final String MODEL_PROPERTY = "mft.camera.model";

    static final int OK = 0, FAILED = 1, NO_THUMBNAIL = 97;
    static final long UPNP_LIST = 1, CAMERA_LIST = 2, DEVICE = 3, CAMERA = 4, VOLUME = 5, CTG_INFO = 6, VOLUME2 = 7;
    static final int STORAGE_ID = 0x00010001, MODEL_CODE = 0x00010000, PRODUCT_ID = 0x0100;
    static final int PROP_CURRENT_CARD = 12, RATING = 16777746;
    static final String VOLUME_LABEL = "SD";
    /** A file's base name BASE-N (N a number): a frame of the grouped shot BASE. */
    static final Pattern FRAME = Pattern.compile("(.+)-\\d+");

    /** One entry of the card: a folder (dir lists its files) or a file. */
    static final class Node {
        long handle;
        String name;
        File dir, file;
        Node parent;
        Boolean protect;
        Integer rating;
    }

    static final Map<String, Node> nodesByKey = new HashMap<>();
    static final Map<Long, Node> nodes = new HashMap<>();
    static long nextHandle = 16;
    static final LinkedList<Object[]> events = new LinkedList<>();
    static final Map<String, Object[]> handlers = new HashMap<>();
    static final Map<Integer, Object> setProperties = new HashMap<>();
    static final Set<Long> cancelled = new HashSet<>();
    static byte[] pairedUuid = new byte[16];
    static boolean sessionOpen;
    /** Whether the camera's own controls are locked (status command 0 locks, 1 unlocks). */
    static boolean uiLocked;
    /** The transcoded copy whose transcode is open (0: none). */
    static long transcoded;

    @Resetter
    public static synchronized void reset() {
        nodesByKey.clear();
        nodes.clear();
        nextHandle = 16;
        events.clear();
        handlers.clear();
        setProperties.clear();
        cancelled.clear();
        pairedUuid = new byte[16];
        sessionOpen = false;
        uiLocked = false;
        transcoded = 0;
        cardFiles = null;
        landing.clear();
        liveView = null;
    }

    static File card() {
        return card(CARD_PROPERTY);
    }

    /** The card of the second slot ("SD2"), when the property names one (with a DCIM folder). */
    static File card2() {
        return card() != null ? card(CARD_PROPERTY + "2") : null;
    }

    /** The storage ID of a card: the second slot's follows the first's. */
    static int storageId(long volume) {
        return volume == VOLUME2 ? STORAGE_ID + 0x10000 : STORAGE_ID;
    }

    static int model() {
        return Integer.getInteger(MODEL_PROPERTY, MODEL_CODE);
    }

    static File card(String property) {
        String path = System.getProperty(property);
        File f = path == null || path.isEmpty() ? null : new File(path);
        return f != null && f.isDirectory() ? f : null;
    }

    static void put(SDK.ObjectContainer oc, Object value) {
        if (oc != null) {
            oc.set(value);
        }
    }

    static synchronized Node node(String key, String name, File dir, File file, Node parent) {
        Node n = nodesByKey.get(key);
        if (n == null) {
            n = new Node();
            n.handle = nextHandle++;
            n.name = name;
            n.dir = dir;
            n.file = file;
            n.parent = parent;
            nodesByKey.put(key, n);
            nodes.put(n.handle, n);
        }
        return n;
    }

    static synchronized Node lookup(long handle) {
        return nodes.get(handle);
    }

    /** The card's DCIM folder, or a DCIM holding one folder "100IMAGE" when the card has none. */
    static Node dcim(File card) {
        File real = new File(card, "DCIM");
        if (real.isDirectory()) {
            return node("d:" + real.getPath(), "DCIM", real, null, null);
        }
        return node("v:" + card.getPath(), "DCIM", null, null, null);
    }

    static List<Node> children(long handle) {
        File card = card();
        List<Node> list = new ArrayList<>();
        if (card == null) {
            return list;
        }
        if (handle == VOLUME || handle == VOLUME2) {
            list.add(dcim(handle == VOLUME ? card : card2()));
            return list;
        }
        Node n = lookup(handle);
        if (n == null || n.file != null) {
            return list;
        }
        if (n.dir == null) {
            list.add(node("d:" + card.getPath(), "100IMAGE", card, null, n));
            return list;
        }
        File[] files = n.dir.listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (File f : files) {
            // The card's own sub-folders are not listed when the card has no DCIM folder.
            if (f.getName().startsWith(".") || (f.isDirectory() && n.dir.equals(card))) {
                continue;
            }
            list.add(f.isDirectory() ? node("d:" + f.getPath(), f.getName(), f, null, n)
                    : node("f:" + f.getPath(), f.getName(), null, f, n));
        }
        return list;
    }

    static Node fileNode(long handle) {
        Node n = lookup(handle);
        return n != null && n.file != null && n.file.isFile() ? n : null;
    }

    static int format(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
        switch (ext) {
            case "JPG": case "JPEG": return 14337;
            case "CR2": return 45315;
            case "CR3": return 45320;
            case "HIF": case "HEIF": case "HEIC": return 45323;
            case "CRW": return 45313;
            case "MOV": return 45316;
            case "MP4": return 47490;
            case "AVI": return 12298;
            case "WAV": return 12296;
            default: return 0;
        }
    }

    /** The camera keeps protect and rating per file; they start from the file itself. */
    static synchronized boolean isProtected(Node n) {
        if (n.protect == null) {
            // The owner's write bit, as canWrite() is always true for root.
            try {
                n.protect = !Files.getPosixFilePermissions(n.file.toPath()).contains(java.nio.file.attribute.PosixFilePermission.OWNER_WRITE);
            } catch (IOException | UnsupportedOperationException e) {
                n.protect = !n.file.canWrite();
            }
        }
        return n.protect;
    }

    static synchronized int rating(Node n) {
        if (n.rating == null) {
            n.rating = 0;
            try (InputStream in = new FileInputStream(n.file)) {
                byte[] head = new byte[65536];
                int len = in.read(head);
                Matcher m = Pattern.compile("xmp:Rating(?:=\"|>)(\\d)")
                        .matcher(new String(head, 0, Math.max(len, 0), StandardCharsets.ISO_8859_1));
                if (m.find()) {
                    n.rating = Integer.parseInt(m.group(1));
                }
            } catch (IOException e) {
            }
        }
        return n.rating;
    }

    // ---- callbacks, delivered from EdsGetEvent as the code registered them

    static synchronized void queue(String kind, Object... args) {
        if (handlers.containsKey(kind)) {
            events.add(new Object[] {kind, args});
        }
    }

    static void register(String kind, String cls, String method, Object context) {
        synchronized (ShadowSDK.class) {
            if (method == null) {
                handlers.remove(kind);
            } else {
                handlers.put(kind, new Object[] {cls, method, context});
            }
        }
    }

    static void deliver(String kind, Object[] args) {
        Object[] h;
        synchronized (ShadowSDK.class) {
            h = handlers.get(kind);
        }
        if (h == null) {
            return;
        }
        Object context = h[2];
        Object[] full = Arrays.copyOf(args, args.length + 1);
        full[args.length] = context;
        try {
            Class<?> cls = Class.forName(((String) h[0]).replace('/', '.'), true, context.getClass().getClassLoader());
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(h[1]) && m.getParameterTypes().length == full.length) {
                    m.invoke(null, full);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The card's files the app knows: there at the session's first poll, listed, or reported since. */
    static Set<String> cardFiles;
    /** New files of the card by their length at the last poll. */
    static final Map<String, Long> landing = new HashMap<>();

    /**
     * A new shot: a file that appears in a card folder while the session is open is reported as a
     * new object (516) once its length holds from one poll to the next (written in full).
     */
    static synchronized void findShots() {
        if (!sessionOpen) {
            cardFiles = null;
            landing.clear();
            return;
        }
        boolean first = cardFiles == null;
        if (first) {
            cardFiles = new HashSet<>();
        }
        for (File card : new File[] {card(), card2()}) {
            for (Node folder : card == null ? new ArrayList<Node>() : children(dcim(card).handle)) {
                File[] files = folder.dir != null ? folder.dir.listFiles() : null;
                for (File f : files == null ? new File[0] : files) {
                    String path = f.getPath();
                    if (cardFiles.contains(path) || f.getName().startsWith(".") || !f.isFile()) {
                        continue;
                    }
                    Long length = f.length();
                    if (first || nodesByKey.containsKey("f:" + path)) {
                        cardFiles.add(path);
                    } else if (length.equals(landing.put(path, length))) {
                        cardFiles.add(path);
                        landing.remove(path);
                        queue("object", 516, node("f:" + path, f.getName(), null, f, folder).handle);
                    }
                }
            }
        }
    }

    /** Also tells the app that the camera went off once the card setting is taken away. */
    @Implementation
    protected static int EdsGetEvent() {
        synchronized (ShadowSDK.class) {
            if (sessionOpen && card() == null) {
                sessionOpen = false;
                queue("state", 769, 0);
            }
        }
        findShots();
        liveViewOutput();
        while (true) {
            Object[] e;
            synchronized (ShadowSDK.class) {
                e = events.poll();
            }
            if (e == null) {
                return OK;
            }
            deliver((String) e[0], (Object[]) e[1]);
        }
    }

    @Implementation
    protected static int EdsSetUPnPCameraDetectHandler(String cls, String method, Object context) {
        register("detect", cls, method, context);
        return OK;
    }

    @Implementation
    protected static int EdsSetPropertyEventHandler(long ref, int mask, String cls, String method, Object context) {
        register("property", cls, method, context);
        return OK;
    }

    @Implementation
    protected static int EdsSetObjectEventHandler(long ref, int mask, String cls, String method, Object context) {
        register("object", cls, method, context);
        return OK;
    }

    @Implementation
    protected static int EdsSetCameraStateEventHandler(long ref, int mask, String cls, String method, Object context) {
        register("state", cls, method, context);
        return OK;
    }

    // ---- detection, pairing, session

    @Implementation
    protected static int EdsStartUPnPCameraDetector(String initiatorGuid) {
        if (card() != null) {
            queue("detect", (int) DEVICE, true);
        }
        return OK;
    }

    @Implementation
    protected static int EdsGetUPnPCameraList(SDK.ObjectContainer oc) {
        put(oc, UPNP_LIST);
        return OK;
    }

    @Implementation
    protected static int EdsGetCameraList(SDK.ObjectContainer oc) {
        put(oc, CAMERA_LIST);
        return OK;
    }

    @Implementation
    protected static int EdsGetChildCount(long ref, SDK.ObjectContainer oc) {
        if (ref == UPNP_LIST || ref == CAMERA_LIST || ref == CAMERA) {
            put(oc, card() == null ? 0 : ref == CAMERA && card2() != null ? 2 : 1);
        } else {
            put(oc, children(ref).size());
        }
        return OK;
    }

    @Implementation
    protected static int EdsGetChildAtIndex(long ref, int index, SDK.ObjectContainer oc) {
        if (card() == null) {
            return FAILED;
        }
        if (ref == UPNP_LIST || ref == CAMERA_LIST || ref == CAMERA) {
            put(oc, ref == UPNP_LIST ? DEVICE : ref == CAMERA_LIST ? CAMERA : index == 1 ? VOLUME2 : VOLUME);
            return index == 0 || index == 1 && ref == CAMERA && card2() != null ? OK : FAILED;
        }
        List<Node> list = children(ref);
        if (index < 0 || index >= list.size()) {
            return FAILED;
        }
        put(oc, list.get(index).handle);
        return OK;
    }

    @Implementation
    protected static int EdsGetParent(long ref, SDK.ObjectContainer oc) {
        if (ref == VOLUME || ref == VOLUME2) {
            put(oc, CAMERA);
            return OK;
        }
        Node n = lookup(ref);
        if (n == null) {
            return FAILED;
        }
        put(oc, n.parent != null ? n.parent.handle : n.dir != null && n.dir.getParentFile().equals(card2()) ? VOLUME2 : VOLUME);
        return OK;
    }

    @Implementation
    protected static int EdsGetUPnPDeviceInfo(long ref, SDK.ObjectContainer oc) {
        File card = card();
        if (card == null || (ref != DEVICE && ref != CAMERA)) {
            return FAILED;
        }
        SDK.UPnPDeviceInfo info = new SDK.UPnPDeviceInfo();
        info.mFriendlyName = "Folder Camera";
        info.mMacAddress = macAddress(card);
        info.mIPAddress = InetAddress.getLoopbackAddress().getHostAddress();
        info.mNickName = card.getName();
        synchronized (ShadowSDK.class) {
            info.mInitiatorUUID = pairedUuid.clone();
        }
        info.mUsbId = 0;
        put(oc, info);
        return OK;
    }

    /** A locally administered MAC address made from the card's path, so it stays the same. */
    static String macAddress(File card) {
        byte[] b = macBytes(card);
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X", b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    static byte[] macBytes(File card) {
        int h = card.getAbsolutePath().hashCode();
        return new byte[] {2, 0, (byte) (h >>> 24), (byte) (h >>> 16), (byte) (h >>> 8), (byte) h};
    }

    @Implementation
    protected static int EdsGetDeviceModelID(int usbId, SDK.ObjectContainer oc) {
        put(oc, model());
        return OK;
    }

    @Implementation
    protected static int EdsIsSupportCamera(int usbId, SDK.ObjectContainer oc) {
        put(oc, 1);
        return OK;
    }

    @Implementation
    protected static int EdsPairingUPnPCamera(long device, String name, byte[] uuid) {
        if (card() == null || device != DEVICE || uuid == null) {
            return FAILED;
        }
        synchronized (ShadowSDK.class) {
            pairedUuid = Arrays.copyOf(uuid, Math.max(16, uuid.length));
        }
        return OK;
    }

    @Implementation
    protected static int EdsDirectConnectPtpipCamera(String address, String name, byte[] uuid) {
        return EdsPairingUPnPCamera(DEVICE, name, uuid);
    }

    @Implementation
    protected static int EdsOpenSession(long camera) {
        if (camera != CAMERA || card() == null) {
            return FAILED;
        }
        // As the session opens the camera tells its properties 256 and 1281 and its serial number
        // (21), which the app reads before it counts itself connected; then its current card, and
        // that each card's catalog (the ratings) can be read (526).
        for (int id : new int[] {256, 1281, 21}) {
            deliver("property", new Object[] {257, id, 0});
        }
        queue("property", 257, PROP_CURRENT_CARD, 0);
        queue("object", 526, VOLUME);
        if (card2() != null) {
            queue("object", 526, VOLUME2);
        }
        synchronized (ShadowSDK.class) {
            sessionOpen = true;
        }
        return OK;
    }

    @Implementation
    protected static int EdsCloseSession(long camera) {
        synchronized (ShadowSDK.class) {
            sessionOpen = false;
        }
        return OK;
    }

    @Implementation
    protected static synchronized int EdsSendStatusCommand(long camera, int command, int param) {
        uiLocked = command == 0;
        return OK;
    }

    @Implementation
    protected static int EdsGetBleAddress(long camera, SDK.ObjectContainer oc) {
        put(oc, 0L);
        return OK;
    }

    @Implementation
    protected static int EdsGetVolumeInfo(long ref, SDK.ObjectContainer oc) {
        File card = ref == VOLUME2 ? card2() : card();
        if (card == null || ref != VOLUME && ref != VOLUME2) {
            return FAILED;
        }
        SDK.VolumeInfo info = new SDK.VolumeInfo();
        info.mStorageID = storageId(ref);
        info.mVolumeLabel = ref == VOLUME2 ? "SD2" : VOLUME_LABEL;
        info.mAccess = card.canWrite() ? 2 : 0;
        info.mStorageType = 1;
        info.mMaxCapacity = card.getTotalSpace();
        info.mFreeSpaceInBytes = card.getUsableSpace();
        put(oc, info);
        return OK;
    }

    @Implementation
    protected static int EdsGetObjectID(long ref, SDK.ObjectContainer oc) {
        if (ref == VOLUME || ref == VOLUME2) {
            put(oc, storageId(ref));
            return OK;
        }
        if (lookup(ref) == null) {
            return FAILED;
        }
        put(oc, (int) ref);
        return OK;
    }

    // ---- properties

    @Implementation
    protected static int EdsGetPropertyData(long ref, int id, int param, SDK.ObjectContainer oc) {
        File card = card();
        if (card == null) {
            return FAILED;
        }
        synchronized (ShadowSDK.class) {
            if (setProperties.containsKey(id)) {
                put(oc, setProperties.get(id));
                return OK;
            }
        }
        TimeZone zone = TimeZone.getDefault();
        switch (id) {
            case 2: put(oc, "Folder Camera"); break;
            case 7: put(oc, "1.0.0"); break;
            case 21: put(oc, String.format("%08X", card.getAbsolutePath().hashCode())); break;
            case PROP_CURRENT_CARD: put(oc, VOLUME_LABEL); break;
            case 96: put(oc, macBytes(card)); break;
            case 256: put(oc, PRODUCT_ID); break;
            case 1281: put(oc, 0); break;
            case 16777217: put(oc, model()); break;
            case 16777238: put(oc, new Date()); break;
            case 16777239: put(oc, zone.getRawOffset() / 60000); break;
            case 16777240: put(oc, zone.inDaylightTime(new Date()) ? 1 : 0); break;
            default: return FAILED;
        }
        return OK;
    }

    @Implementation
    protected static int EdsSetPropertyData(long ref, int id, int param, int type, Object value) {
        synchronized (ShadowSDK.class) {
            setProperties.put(id, value);
        }
        queue("property", 257, id, param);
        return OK;
    }

    @Implementation
    protected static int EdsGetPropertyDesc(long ref, int id, SDK.ObjectContainer values, SDK.ObjectContainer state) {
        put(values, new ArrayList<Integer>());
        put(state, 0);
        return OK;
    }

    // ---- listing

    @Implementation
    protected static int EdsGetDirectoryItemInfo(long ref, SDK.ObjectContainer oc) {
        Node n = lookup(ref);
        if (n == null) {
            return FAILED;
        }
        SDK.DirectoryItemInfo info = new SDK.DirectoryItemInfo();
        info.mFileName = n.name;
        info.mObjectID = (int) n.handle;
        info.mIsFolder = n.file == null;
        if (n.file != null) {
            info.mFormat = format(n.name);
            info.mSize = (int) n.file.length();
            info.mDateTime = n.file.lastModified() / 1000L;
            // Files of one base name (a RAW and its JPEG) share a group.
            String base = n.name.contains(".") ? n.name.substring(0, n.name.lastIndexOf('.')) : n.name;
            info.mGroupID = (int) node("g:" + new File(n.file.getParentFile(), base).getPath(), base, null, null, null).handle << 4;
            // Files named BASE-N.EXT (N a number) are the frames of one grouped shot BASE: display type ordinal 4.
            Matcher shot = FRAME.matcher(base);
            if (shot.matches()) {
                info.mGroupID = (int) node("g:" + new File(n.file.getParentFile(), shot.group(1)).getPath(), shot.group(1), null, null, null).handle << 4 | 4;
            }
        }
        put(oc, info);
        return OK;
    }

    @Implementation
    protected static int EdsGetAttribute(long ref, SDK.ObjectContainer oc) {
        Node n = fileNode(ref);
        put(oc, n != null && isProtected(n) ? 1 : 0);
        return lookup(ref) != null ? OK : FAILED;
    }

    @Implementation
    protected static int EdsCreateCtgInfoRef(SDK.ObjectContainer oc) {
        put(oc, CTG_INFO);
        return OK;
    }

    @Implementation
    protected static int EdsDownloadCtgInfo(long ref, int kind, long ctgInfo) {
        return lookup(ref) != null || ref == VOLUME || ref == VOLUME2 ? OK : FAILED;
    }

    @Implementation
    protected static int EdsGetCtgPropertyData(long ctgInfo, long ref, int id, SDK.ObjectContainer oc) {
        Node n = fileNode(ref);
        if (n == null || id != RATING) {
            return FAILED;
        }
        put(oc, rating(n));
        return OK;
    }

    @Implementation
    protected static int EdsSetRating(long ref, int rating) {
        Node n = fileNode(ref);
        if (n == null) {
            return FAILED;
        }
        synchronized (ShadowSDK.class) {
            n.rating = rating;
        }
        queue("object", 519, ref);
        return OK;
    }

    // ---- thumbnails and downloads

    /** Decodes a file (or bytes) scaled so that its longer side is at most max pixels. */
    static Bitmap decode(File file, byte[] bytes, int max) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        if (file != null) {
            BitmapFactory.decodeFile(file.getPath(), o);
        } else {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        }
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= max) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap b = file != null ? BitmapFactory.decodeFile(file.getPath(), o) : BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        if (b == null) {
            return null;
        }
        float scale = Math.min(1f, (float) max / Math.max(b.getWidth(), b.getHeight()));
        if (scale < 1f) {
            b = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)), Math.max(1, Math.round(b.getHeight() * scale)), true);
        }
        return b;
    }

    static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static SDK.ThumbnailImagePropertyEx properties(Node n) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(n.file.getPath(), o);
        SDK.ThumbnailImagePropertyEx p = new SDK.ThumbnailImagePropertyEx();
        p.mImageWidth = Math.max(o.outWidth, 0);
        p.mImageHeight = Math.max(o.outHeight, 0);
        p.mShootingTime = new Date(n.file.lastModified());
        p.mExifModelID = model();
        return p;
    }

    static boolean isCancelled(SDK.ObjectContainer cancel, long ref) {
        synchronized (ShadowSDK.class) {
            if (cancelled.remove(ref)) {
                return true;
            }
        }
        return cancel != null && Boolean.TRUE.equals(cancel.get());
    }

    @Implementation
    protected static int DownloadThumbnailEx(long ref, long camera, boolean preferLarge, int[] dims, SDK.ObjectContainer data,
            SDK.ObjectContainer info, SDK.ObjectContainer property, SDK.ObjectContainer kind, SDK.ObjectContainer convert,
            SDK.ObjectContainer cancel) {
        Node n = fileNode(ref);
        if (n == null) {
            return FAILED;
        }
        if (isCancelled(cancel, ref)) {
            return FAILED;
        }
        put(property, properties(n));
        if (data == null) {
            return OK;
        }
        Bitmap b = decode(n.file, null, preferLarge ? 1620 : 160);
        if (b == null) {
            return NO_THUMBNAIL;
        }
        SDK.ImageInfo i = new SDK.ImageInfo();
        i.mWidth = b.getWidth();
        i.mHeight = b.getHeight();
        i.mNumOfComponents = 3;
        i.mComponentDepth = 8;
        i.mEffectiveRect = new Rect(0, 0, b.getWidth(), b.getHeight());
        put(data, jpeg(b));
        put(info, i);
        put(convert, Boolean.FALSE);
        return OK;
    }

    /** cmd.progressHandler(int), through which the app takes a download's percentage. */
    static Method progressHandler(Object cmd) {
        try {
            return cmd == null ? null : cmd.getClass().getMethod("progressHandler", int.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Copies the file to path in chunks, reporting the percentage to cmd.progressHandler(int). */
    static int copy(Node n, String path, Object cmd, SDK.ObjectContainer cancel) {
        Method progress = progressHandler(cmd);
        long total = Math.max(1L, n.file.length()), done = 0;
        byte[] buf = new byte[65536];
        try (InputStream in = new FileInputStream(n.file); OutputStream out = new FileOutputStream(path)) {
            int len;
            while ((len = in.read(buf)) > 0) {
                if (isCancelled(cancel, n.handle)) {
                    out.close();
                    new File(path).delete();
                    return FAILED;
                }
                out.write(buf, 0, len);
                done += len;
                if (progress != null) {
                    progress.invoke(cmd, (int) (done * 100 / total));
                }
            }
        } catch (IOException e) {
            return 34;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return OK;
    }

    /** Writes a JPEG of the file whose longer side is at most max pixels. */
    static int writeJpeg(Node n, String path, int max, SDK.ObjectContainer cancel) {
        if (isCancelled(cancel, n.handle)) {
            return FAILED;
        }
        Bitmap b = decode(n.file, null, max);
        if (b == null) {
            return FAILED;
        }
        try {
            Files.write(new File(path).toPath(), jpeg(b));
        } catch (IOException e) {
            return 34;
        }
        return OK;
    }

    @Implementation
    protected static int DownloadImage(long camera, long ref, String path, boolean miniThumb, SDK.ObjectContainer rect,
            SDK.ObjectContainer data, Object cmd) {
        Node n = fileNode(ref);
        if (n == null) {
            return FAILED;
        }
        if (miniThumb) {
            Bitmap b = decode(n.file, null, 160);
            if (b == null) {
                return FAILED;
            }
            b = b.copy(Bitmap.Config.ARGB_8888, false);
            ByteBuffer pixels = ByteBuffer.allocate(b.getByteCount());
            b.copyPixelsToBuffer(pixels);
            put(rect, new Rect(0, 0, b.getWidth(), b.getHeight()));
            put(data, pixels.array());
            return OK;
        }
        return copy(n, path, cmd, null);
    }

    /** The preview JPEG that a camera JPEG carries in its MPF index (APP2 "MPF"), or none. */
    @Implementation
    protected static int DownloadMpfImage(long ref, String path, Object cmd) {
        Node n = fileNode(ref);
        byte[] preview = null;
        try {
            preview = n == null ? null : mpfPreview(Files.readAllBytes(n.file.toPath()));
            if (preview == null) {
                return FAILED;
            }
            Files.write(new File(path).toPath(), preview);
            Method progress = progressHandler(cmd);
            if (progress != null) {
                progress.invoke(cmd, 100);
            }
        } catch (IOException e) {
            return 34;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return OK;
    }

    /** The second image of the MP index (its offsets count from the segment's TIFF header). */
    static byte[] mpfPreview(byte[] jpeg) {
        ByteBuffer b = ByteBuffer.wrap(jpeg);
        try {
            for (int pos = 2; (jpeg[pos] & 0xff) == 0xff && (jpeg[pos + 1] & 0xff) != 0xda; pos += 2 + ((jpeg[pos + 2] & 0xff) << 8 | jpeg[pos + 3] & 0xff)) {
                if ((jpeg[pos + 1] & 0xff) != 0xe2 || !new String(jpeg, pos + 4, 4, StandardCharsets.ISO_8859_1).equals("MPF\0")) {
                    continue;
                }
                int base = pos + 8;
                b.order(jpeg[base] == 'I' ? java.nio.ByteOrder.LITTLE_ENDIAN : java.nio.ByteOrder.BIG_ENDIAN);
                int ifd = base + b.getInt(base + 4);
                for (int i = 0, tag = ifd + 2; i < (b.getShort(ifd) & 0xffff); i++, tag += 12) {
                    if ((b.getShort(tag) & 0xffff) == 0xb002 && b.getInt(tag + 4) >= 32) {
                        int entry = base + b.getInt(tag + 8) + 16, start = base + b.getInt(entry + 8);
                        return Arrays.copyOfRange(jpeg, start, start + b.getInt(entry + 4));
                    }
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
        }
        return null;
    }

    @Implementation
    protected static int DownloadPreview(long camera, long ref, String path, SDK.ObjectContainer kind, SDK.ObjectContainer cancel) {
        Node n = fileNode(ref);
        return n == null ? FAILED : writeJpeg(n, path, 1920, cancel);
    }

    @Implementation
    protected static int DownloadRawDispImage(long camera, long ref, String path, SDK.ObjectContainer kind, SDK.ObjectContainer cancel) {
        Node n = fileNode(ref);
        return n == null ? FAILED : writeJpeg(n, path, 1920, cancel);
    }

    /** The size code picks no size of its own here: every resized copy fits 1920 pixels. */
    @Implementation
    protected static int DownloadResizeImage(long camera, long ref, String path, SDK.ObjectContainer cancel, int sizeCode) {
        Node n = fileNode(ref);
        return n == null ? FAILED : writeJpeg(n, path, 1920, cancel);
    }

    @Implementation
    protected static int DownloadSubImage(long camera, long ref, boolean subImage, boolean z2, String path, boolean dualPixel,
            SDK.ObjectContainer rect, SDK.ObjectContainer data, SDK.ObjectContainer cancel) {
        Node n = fileNode(ref);
        if (n == null) {
            return FAILED;
        }
        // subImage asks for the large (full size) JPEG, else for the camera's resized one.
        if (!subImage) {
            return writeJpeg(n, path, 1920, cancel);
        }
        return format(n.name) == 14337 ? copy(n, path, null, cancel) : writeJpeg(n, path, Integer.MAX_VALUE, cancel);
    }

    @Implementation
    protected static int EdsDownloadCancel(long ref) {
        synchronized (ShadowSDK.class) {
            cancelled.add(ref);
        }
        return OK;
    }

    /**
     * ImageLink thumbnails: bytes is the file's head as the ImageLink camera sends it. The EXIF
     * thumbnail is used when the head has one, else the image is decoded. The effective rect is
     * given bottom-up (top is the height), as the ImageLink commands read it.
     */
    @Implementation
    protected static int IMLGetThumbnail(byte[] bytes, int size, int modelId, SDK.ObjectContainer thumb, SDK.ObjectContainer info,
            SDK.ObjectContainer property, SDK.ObjectContainer status) {
        byte[] head = Arrays.copyOf(bytes, Math.min(size, bytes.length));
        byte[] embedded = exifThumbnail(head);
        Bitmap b = decode(null, embedded != null ? embedded : head, 160);
        if (b == null) {
            put(status, 2);
            return FAILED;
        }
        SDK.ImageInfo i = new SDK.ImageInfo();
        i.mWidth = b.getWidth();
        i.mHeight = b.getHeight();
        i.mComponentDepth = 8;
        i.mEffectiveRect = new Rect(0, b.getHeight(), b.getWidth(), 0);
        SDK.ThumbnailImagePropertyEx p = new SDK.ThumbnailImagePropertyEx();
        p.mExifModelID = modelId;
        put(thumb, jpeg(b));
        put(info, i);
        put(property, p);
        put(status, 1);
        return OK;
    }

    /** The JPEG held inside the APP1 "Exif" segment of a JPEG head, or null. */
    static byte[] exifThumbnail(byte[] jpeg) {
        int pos = 2;
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xff) {
            int marker = jpeg[pos + 1] & 0xff;
            int len = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
            if (marker == 0xda) {
                break;
            }
            int end = Math.min(jpeg.length, pos + 2 + len);
            if (marker == 0xe1 && end - pos > 10 && new String(jpeg, pos + 4, 4, StandardCharsets.ISO_8859_1).equals("Exif")) {
                for (int s = pos + 10; s + 3 < end; s++) {
                    if ((jpeg[s] & 0xff) == 0xff && (jpeg[s + 1] & 0xff) == 0xd8 && (jpeg[s + 2] & 0xff) == 0xff) {
                        for (int e = s + 2; e + 1 < end; e++) {
                            if ((jpeg[e] & 0xff) == 0xff && (jpeg[e + 1] & 0xff) == 0xd9) {
                                return Arrays.copyOfRange(jpeg, s, e + 2);
                            }
                        }
                    }
                }
            }
            pos = end;
        }
        return null;
    }

    // ---- live view: while the camera's live-view output (prop 1280) goes to the app (bit 2), each
    // frame is a JPEG of the scene, here the card's newest JPEG, its longer side at most 960 pixels.

    /** The system property giving where the camera's user sends its live view (prop 1280; 2: the app). */
    public static final String LIVE_VIEW_PROPERTY = "mft.camera.liveview";
    static Integer liveView;

    /** While the session is open, a change of the live-view setting is told as property 1280. */
    static synchronized void liveViewOutput() {
        Integer now = sessionOpen ? Integer.getInteger(LIVE_VIEW_PROPERTY, 0) : null;
        if (now != null && !now.equals(liveView)) {
            setProperties.put(1280, now);
            queue("property", 257, 1280, 0);
        }
        liveView = now;
    }
    static byte[] frame;
    static Rect frameSize;
    static String frameOf;

    @Implementation
    protected static int DownloadLiveViewData(long camera, SDK.ObjectContainer image, SDK.ObjectContainer zoomRect,
            SDK.ObjectContainer visibleRect, SDK.ObjectContainer sizeRect, SDK.ObjectContainer c5, SDK.ObjectContainer c6,
            SDK.ObjectContainer c7, SDK.ObjectContainer c8, SDK.ObjectContainer c9, SDK.ObjectContainer c10, SDK.ObjectContainer c11,
            SDK.ObjectContainer c12, SDK.ObjectContainer c13, SDK.ObjectContainer c14, SDK.ObjectContainer c15) {
        Object output;
        synchronized (ShadowSDK.class) {
            output = sessionOpen && camera == CAMERA ? setProperties.get(1280) : null;
        }
        File card = card();
        if (card == null || !(output instanceof Integer) || ((Integer) output & 2) == 0) {
            return 41218; // not ready: live view is off
        }
        File scene = null;
        LinkedList<File> dirs = new LinkedList<>(Arrays.asList(card));
        while (!dirs.isEmpty()) {
            File[] files = dirs.poll().listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (f.isDirectory()) {
                    dirs.add(f);
                } else if (format(f.getName()) == 14337 && (scene == null || f.lastModified() > scene.lastModified()
                        || f.lastModified() == scene.lastModified() && f.getName().compareTo(scene.getName()) > 0)) {
                    scene = f;
                }
            }
        }
        if (scene == null) {
            return FAILED;
        }
        synchronized (ShadowSDK.class) {
            // The frame is made again only when the scene changes.
            if (!(scene.getPath() + scene.lastModified()).equals(frameOf)) {
                Bitmap b = decode(scene, null, 960);
                if (b == null) {
                    return FAILED;
                }
                frame = jpeg(b);
                frameSize = new Rect(0, 0, b.getWidth(), b.getHeight());
                frameOf = scene.getPath() + scene.lastModified();
            }
            put(image, frame);
            put(sizeRect, frameSize);
        }
        return OK;
    }

    // ---- transcoding: the camera re-encodes a file (an image, or a movie stand-in holding one) as a
    // smaller JPEG (longer side at most TRANSCODE_MAX pixels, quality 70) in a temporary file,
    // reports its progress once, at 100, through state event 803, and serves it for download.

    static final int TRANSCODE_MAX = 1280;

    static byte[] transcode(Node n) {
        Bitmap b = decode(n.file, null, TRANSCODE_MAX);
        if (b == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 70, out);
        return out.toByteArray();
    }

    @Implementation
    protected static int EdsGetEstimateTranscodeSize(long camera, long ref, SDK.ObjectContainer oc) {
        Node n = fileNode(ref);
        byte[] data = n == null ? null : transcode(n);
        if (data == null) {
            return FAILED;
        }
        put(oc, (long) data.length);
        return OK;
    }

    @Implementation
    protected static int EdsStartTranscode(long camera, long ref, SDK.ObjectContainer oc) {
        Node n = fileNode(ref);
        byte[] data = n == null ? null : transcode(n);
        if (data == null) {
            return FAILED;
        }
        try {
            File file = File.createTempFile("transcoded", "_" + n.name);
            file.deleteOnExit();
            Files.write(file.toPath(), data);
            Node out = node("t:" + file.getPath(), n.name, null, file, n.parent);
            synchronized (ShadowSDK.class) {
                transcoded = out.handle;
            }
            put(oc, out.handle);
        } catch (IOException e) {
            return 34;
        }
        queue("state", 803, 0);
        return OK;
    }

    /** size carries the transcoded item's reference, progress the percentage, status 0 (not cancelled). */
    @Implementation
    protected static synchronized int EdsGetTranscodeProgress(long camera, SDK.ObjectContainer oc) {
        if (transcoded == 0) {
            return FAILED;
        }
        put(oc, new SDK.TranscodeProgress(transcoded, 0, 100, 0));
        return OK;
    }

    @Implementation
    protected static synchronized int EdsStopTranscode(long camera, long ref) {
        transcoded = 0;
        return OK;
    }

    // ---- what the camera does not offer (import, GPS tags, USB): refused

    @Implementation protected static int GetFocusInfo(long camera, SDK.ObjectContainer oc) { return FAILED; }
    @Implementation protected static int EdsGetImportInfo(long camera, SDK.ObjectContainer oc) { return FAILED; }
    @Implementation protected static int EdsGetImportItemRef(long camera, int index, SDK.ObjectContainer oc) { return FAILED; }
    @Implementation protected static int EdsGetDispInfoData(long camera, int kind, SDK.ObjectContainer oc) { return FAILED; }
    @Implementation protected static int EdsGetGpsTagObjectList(long camera, Object a, Object b, Object c) { return FAILED; }
    @Implementation protected static int EdsGetCameraObjectExist(long camera, long ref, SDK.ObjectContainer oc) { return FAILED; }
    @Implementation protected static int EdsCreateFlashSettingRef(long camera, SDK.ObjectContainer oc) { return FAILED; }
    @Implementation protected static int EdsGetDeviceUsbProductID(int device, SDK.ObjectContainer oc) { return FAILED; }
    @Implementation protected static int EdsGetUSBDeviceInfo(long ref, SDK.ObjectContainer oc) { return FAILED; }
    @Implementation protected static int EdsAttachedCameraUSB(int device, SDK.USBDeviceInfo info) { return FAILED; }
    @Implementation protected static int GetViewAssistByte(long ref, byte[] data, int a, int b, int c, SDK.ObjectContainer oc) { return FAILED; }
}
