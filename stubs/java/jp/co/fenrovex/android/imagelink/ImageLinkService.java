// Stand-in for the ImageLink library's ImageLinkService (not to be had here), with only the
// members the app calls. It plays one plain ImageLink camera over the folder named by the system
// property "mft.imagelink.card": the device appears once the service starts and a second later, as
// when its user picks the phone, asks the phone to connect; it lists the folder's files as objects
// and sends their data in chunks. With no folder set, no device appears.
// Replies and requests come from a worker thread, as the app waits for them.
package jp.co.fenrovex.android.imagelink;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ImageLinkService {
    public static final String CARD_PROPERTY = "mft.imagelink.card";
    static final int CHUNK = 256 * 1024, RESIZED = 1920, ASK_MS = 1000;

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ImageLinkService");
        t.setDaemon(true);
        return t;
    });
    private volatile RequestListener listener;
    private final Map<String, Long> ids = new HashMap<>();
    private long resizedId = -1;
    private byte[] resized;

    public interface ResponseListener {
        int onResponse(int code, Object data);
    }

    public interface DestroyEndListener {
        void onDestroyEnd();
    }

    public interface RequestListener {
        Object getObjectReceiveCapability();

        void notifyDeviceAppeared(PeerDeviceInformation info);

        void notifyDeviceDisappeared(String targetId);

        void notifyRecvConnectRequest(String targetId);

        Object notifyRecvExtActReq(ExtensionalActionIn in);

        void notifyRespResPacketEnd();

        void notifyRespResPacketStart();

        Object setMovieExtProperty(RequestMovieExtProperty property);

        Object setObjectData(SendObjectData data);

        Object setSendObjectInformation(SendObjectInformation information);

        Object setUsecaseStatus(UsecaseInformation information);
    }

    /** Starts the service; the folder's camera then appears, and asks to connect. */
    public int a(RequestListener requestListener, ApplicationParameter parameter, ExtensionalActionList actions) {
        listener = requestListener;
        final File card = card();
        if (card != null) {
            worker.execute(() -> {
                RequestListener l = listener;
                if (l != null) {
                    l.notifyDeviceAppeared(peer(card));
                }
            });
            worker.schedule(() -> {
                RequestListener l = listener;
                if (l != null) {
                    l.notifyRecvConnectRequest(targetId(card));
                }
            }, ASK_MS, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    /** Stops the service; onDestroyEnd follows. */
    public int b(final DestroyEndListener end) {
        listener = null;
        worker.execute(end::onDestroyEnd);
        return 0;
    }

    /** Sends request reqId; the reply comes back through response.onResponse. */
    public int c(final int reqId, final Object param, final ResponseListener response) {
        worker.execute(() -> {
            Object[] reply;
            try {
                reply = answer(reqId, param);
            } catch (IOException e) {
                reply = new Object[] {-1, new ActionFailReason(801L, e.toString())};
            }
            if (response != null) {
                response.onResponse((Integer) reply[0], reply[1]);
            }
            if ((reqId == 4 || reqId == 6) && (Integer) reply[0] == 0) {
                connected();
            }
        });
        return 0;
    }

    static File card() {
        String path = System.getProperty(CARD_PROPERTY);
        File f = path == null || path.isEmpty() ? null : new File(path);
        return f != null && f.isDirectory() ? f : null;
    }

    static String targetId(File card) {
        return String.format("%08X", card.getAbsolutePath().hashCode());
    }

    static PeerDeviceInformation peer(File card) {
        return new PeerDeviceInformation(InetAddress.getLoopbackAddress().getHostAddress(), card.getName(), targetId(card),
                "ImageLink/Folder Camera", "MFT", "ImageLink", "1.0", "1-0-0-0");
    }

    /** After a connect the camera pushes its capabilities, then goes neutral. */
    private void connected() {
        RequestListener l = listener;
        File card = card();
        if (l == null || card == null) {
            return;
        }
        l.setUsecaseStatus(new UsecaseInformation("CapabilityPush", 1, 0, 1));
        l.notifyRecvExtActReq(new ExtensionalActionIn("CapabilityInfo", 16, null, argument(
                "Pull_Operating", "TRUE", "GPS_Operating", "FALSE", "RemoteCapture_Operating", "FALSE")));
        l.notifyRecvExtActReq(new ExtensionalActionIn("CameraInfo", 16, null, argument(
                "CardProtect", card.canWrite() ? "FALSE" : "TRUE", "CameraStatus", "0")));
        l.setUsecaseStatus(new UsecaseInformation("CapabilityPush", 1, 0, 2));
    }

    static ExtensionalActionArgument argument(Object... keysAndValues) {
        ExtensionalActionNameValue[] values = new ExtensionalActionNameValue[keysAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            Object value = keysAndValues[2 * i + 1];
            values[i] = new ExtensionalActionNameValue((String) keysAndValues[2 * i], value, 0,
                    value instanceof byte[] ? ((byte[]) value).length : 0);
        }
        return new ExtensionalActionArgument(values.length, values);
    }

    static long objectType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
        switch (ext) {
            case "JPG": case "JPEG": return 1;
            case "CR2": return 4;
            case "CRW": return 8;
            case "AVI": return 16;
            case "MOV": return 64;
            case "MP4": return 128;
            default: return 0;
        }
    }

    /** The folder's files of a known type (those under DCIM too), sorted; each keeps its id. */
    private synchronized List<File> objects() {
        List<File> files = new ArrayList<>();
        File card = card();
        if (card != null) {
            collect(card, files);
        }
        files.sort(null);
        for (File f : files) {
            if (!ids.containsKey(f.getPath())) {
                ids.put(f.getPath(), (long) ids.size() + 1);
            }
        }
        return files;
    }

    private static void collect(File dir, List<File> files) {
        File[] list = dir.listFiles();
        for (File f : list == null ? new File[0] : list) {
            if (f.isDirectory() && !f.getName().startsWith(".")) {
                collect(f, files);
            } else if (f.isFile() && objectType(f.getName()) != 0) {
                files.add(f);
            }
        }
    }

    private synchronized File object(long id) {
        for (File f : objects()) {
            if (ids.get(f.getPath()) == id) {
                return f;
            }
        }
        return null;
    }

    private synchronized byte[] resizedCopy(long id, File f) throws IOException {
        if (resizedId != id) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), o);
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= RESIZED) {
                o.inSampleSize *= 2;
            }
            Bitmap b = BitmapFactory.decodeFile(f.getPath(), o);
            if (b == null) {
                throw new IOException("cannot resize " + f.getName());
            }
            float scale = Math.min(1f, (float) RESIZED / Math.max(b.getWidth(), b.getHeight()));
            b = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)), Math.max(1, Math.round(b.getHeight() * scale)), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            resized = out.toByteArray();
            resizedId = id;
        }
        return resized;
    }

    private Object[] answer(int reqId, Object param) throws IOException {
        Object[] ok = {0, null};
        File card = card();
        if (card == null) {
            return new Object[] {-1, new ActionFailReason(801L, "No camera")};
        }
        switch (reqId) {
            case 3: case 5: case 26: case 36: case 240:
                return ok;
            case 4:
                return targetId(card).equals(param) ? ok : new Object[] {-1, new ActionFailReason(801L, "No such camera")};
            case 6:
                return targetId(card).equals(((ConnDevInfo) param).getTargetId()) ? ok : new Object[] {-1, new ActionFailReason(801L, "No such camera")};
            case 19: {
                RequestObjectID r = (RequestObjectID) param;
                List<File> files = objects();
                List<ObjectIDType> page = new ArrayList<>();
                for (long i = r.index; i < r.index + r.max && i <= files.size(); i++) {
                    File f = files.get((int) i - 1);
                    page.add(new ObjectIDType(ids.get(f.getPath()), objectType(f.getName())));
                }
                return new Object[] {0, new RetObjectIDList(files.size(), page.size(), page)};
            }
            case 21: {
                ObjectIDType id = ((RequestObjectProperty) param).id;
                File f = object(id.getObjectID());
                return f == null ? new Object[] {-1, new ActionFailReason(801L, "No such object")}
                        : new Object[] {0, new ObjectProperty(f.length(), f.length())};
            }
            case 22: {
                RequestObjectInformation r = (RequestObjectInformation) param;
                File f = object(r.id);
                if (f == null) {
                    return new Object[] {-1, new ActionFailReason(801L, "No such object")};
                }
                byte[] chunk;
                long total;
                if (r.getResizeSize() != 0) {
                    byte[] all = resizedCopy(r.id, f);
                    total = all.length;
                    chunk = Arrays.copyOfRange(all, (int) Math.min(r.offset, total), (int) Math.min(r.offset + CHUNK, total));
                } else {
                    total = f.length();
                    chunk = new byte[(int) Math.max(0, Math.min(CHUNK, total - r.offset))];
                    try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
                        in.seek(r.offset);
                        in.readFully(chunk);
                    }
                }
                long progress = total == 0 ? 100 : (r.offset + chunk.length) * 100 / total;
                return new Object[] {0, new RetObjectData(0, total, chunk.length, progress, chunk)};
            }
            case 30:
                return new Object[] {0, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date())};
            case 255: {
                ExtensionalActionIn in = (ExtensionalActionIn) param;
                if (!"ObjParsingExifHeaderList".equals(in.getResourceName())) {
                    return ok;
                }
                // The header list carries the whole file, from which the thumbnail is read.
                long id = 0;
                for (ExtensionalActionNameValue v : in.reference.values) {
                    if (v.getKeyName().startsWith("ObjIDList")) {
                        id = Long.parseLong((String) v.getValue());
                    }
                }
                File f = object(id);
                if (f == null) {
                    return new Object[] {-1, new ActionFailReason(801L, "No such object")};
                }
                byte[] data = Files.readAllBytes(f.toPath());
                return new Object[] {0, argument("ListCount", "1", "ObjIDList-1", String.valueOf(id),
                        "ParsingExifHeaderDataSizeList-1", String.valueOf(data.length), "ParsingExifHeaderDataList-1", data)};
            }
            default:
                return new Object[] {-1, new ActionFailReason(801L, "Not supported")};
        }
    }

    public static class ConnDevInfo implements Serializable {
        private final String modelName, hostName, targetId, ipAddr, venderName;
        private final DevSrvInfo devSrvInfo;

        public ConnDevInfo(String modelName, String hostName, String targetId, String ipAddr, String venderName, DevSrvInfo devSrvInfo) {
            this.modelName = modelName;
            this.hostName = hostName;
            this.targetId = targetId;
            this.ipAddr = ipAddr;
            this.venderName = venderName;
            this.devSrvInfo = devSrvInfo;
        }

        public String getModelName() { return modelName; }
        public String getHostName() { return hostName; }
        public String getTargetId() { return targetId; }
        public String getIpAddr() { return ipAddr; }
        public String getVenderName() { return venderName; }
        public Object getDevSrvInfo() { return devSrvInfo; }
    }

    public static class DevSrvInfo implements Serializable {
        private final String vendExtVer;
        private final ServiceInfo srvInfo;
        private final Version extActVer;

        public DevSrvInfo(String vendExtVer, ServiceInfo srvInfo, Version extActVer) {
            this.vendExtVer = vendExtVer;
            this.srvInfo = srvInfo;
            this.extActVer = extActVer;
        }

        public String getVendExtVer() { return vendExtVer; }
        public Object getSrvInfo() { return srvInfo; }
        public Object getExtActVer() { return extActVer; }
    }

    public static class ServiceInfo implements Serializable {
        private final int portNum;
        private final String serviceType, serviceVer;

        public ServiceInfo(int portNum, String serviceType, String serviceVer) {
            this.portNum = portNum;
            this.serviceType = serviceType;
            this.serviceVer = serviceVer;
        }

        public int getPortNum() { return portNum; }
        public String getServiceType() { return serviceType; }
        public String getServiceVer() { return serviceVer; }
    }

    public static class Version implements Serializable {
        private final long major, minor;

        public Version(long major, long minor) {
            this.major = major;
            this.minor = minor;
        }

        public long getMajorVersion() { return major; }
        public long getMinorVersion() { return minor; }
    }

    public static class PeerDeviceInformation {
        private final String ip, hostName, targetId, modelName, vendorName, serviceType, serviceVersion, extVersion;

        PeerDeviceInformation(String ip, String hostName, String targetId, String modelName, String vendorName,
                String serviceType, String serviceVersion, String extVersion) {
            this.ip = ip;
            this.hostName = hostName;
            this.targetId = targetId;
            this.modelName = modelName;
            this.vendorName = vendorName;
            this.serviceType = serviceType;
            this.serviceVersion = serviceVersion;
            this.extVersion = extVersion;
        }

        public String getIPAdress() { return ip; }
        public String getHostName() { return hostName; }
        public String getTargetID() { return targetId; }
        public String getModelName() { return modelName; }
        public String getVendorName() { return vendorName; }
        public String getServiceType() { return serviceType; }
        public String getServiceVersion() { return serviceVersion; }
        public String getVenderExtentionVersion() { return extVersion; }
    }

    public static class ExtensionalActionNameValue {
        private final String key;
        private final Object value;
        private final long valueType, binSize;

        public ExtensionalActionNameValue(String key, Object value, long valueType, long binSize) {
            this.key = key;
            this.value = value;
            this.valueType = valueType;
            this.binSize = binSize;
        }

        public String getKeyName() { return key; }
        public Object getValue() { return value; }
        public long getValueType() { return valueType; }
        public long getBinSize() { return binSize; }
    }

    public static class ExtensionalActionArgument {
        private final int total;
        private final ExtensionalActionNameValue[] values;

        public ExtensionalActionArgument(int total, ExtensionalActionNameValue[] values) {
            this.total = total;
            this.values = values;
        }

        public int getArgumentTotal() { return total; }
        public ExtensionalActionNameValue[] getExtensionalActionNameValueList() { return values; }
    }

    public static class ExtensionalActionReferenceArgument {
        final ExtensionalActionNameValue[] values;

        public ExtensionalActionReferenceArgument(int total, ExtensionalActionNameValue[] values) {
            this.values = values;
        }
    }

    public static class ExtensionalActionIn {
        private final String resource;
        private final int kind;
        final ExtensionalActionReferenceArgument reference;
        private final ExtensionalActionArgument argument;

        public ExtensionalActionIn(String resource, int kind, ExtensionalActionReferenceArgument reference, ExtensionalActionArgument argument) {
            this.resource = resource;
            this.kind = kind;
            this.reference = reference;
            this.argument = argument;
        }

        public String getResourceName() { return resource; }
        public int getRequestKind() { return kind; }
        public ExtensionalActionArgument getExtensionalActionArgument() { return argument; }
    }

    public static class ExtensionalAction {
        public ExtensionalAction(String name, int kind) {
        }
    }

    public static class ExtensionalActionList {
        public ExtensionalActionList(int a, int b, int count, ExtensionalAction[] actions) {
        }
    }

    public static class ApplicationParameter {
        public ApplicationParameter(String deviceName, String nickName, String address, String version) {
        }
    }

    public static class ConnectRequestParametor {
        public ConnectRequestParametor(String ip, String mask, String nickName, String os, int type) {
        }
    }

    public static class ReceiveCapability {
        public ReceiveCapability(long a, long b, long c) {
        }
    }

    public static class GPSInformation {
        public GPSInformation(int code, String value) {
        }
    }

    public static class ActionFailReason {
        private final long status;
        private final String reason;

        public ActionFailReason(long status, String reason) {
            this.status = status;
            this.reason = reason;
        }

        public long getActionStatus() { return status; }
        public String getReason() { return reason; }
    }

    public static class ObjectIDType {
        private final long id, type;

        public ObjectIDType(long id, long type) {
            this.id = id;
            this.type = type;
        }

        public long getObjectID() { return id; }
        public long getObjectType() { return type; }
    }

    /** Grouped lists are not offered by this camera (it reports no GroupType). */
    public static class GroupObjectIDType extends ObjectIDType {
        private final long groupedNum;

        GroupObjectIDType(long id, long type, long groupedNum) {
            super(id, type);
            this.groupedNum = groupedNum;
        }

        public long getGrouped_Num() { return groupedNum; }
    }

    public static class ObjectProperty {
        private final long dataSize, approxDataSize;

        ObjectProperty(long dataSize, long approxDataSize) {
            this.dataSize = dataSize;
            this.approxDataSize = approxDataSize;
        }

        public long getDataSize() { return dataSize; }
        public long getApproxDataSize() { return approxDataSize; }
    }

    public static class RequestObjectProperty {
        final ObjectIDType id;

        public RequestObjectProperty(ObjectIDType id, long kind) {
            this.id = id;
        }
    }

    public static class RequestObjectInformation {
        final long id;
        long offset, resizeSize;

        public RequestObjectInformation(long id, long format, long resizeSize, long size, long offset, long x) {
            this.id = id;
            this.resizeSize = resizeSize;
            this.offset = offset;
        }

        public void setOffset(long offset) { this.offset = offset; }
        public long getResizeSize() { return resizeSize; }
        public void setResizeSize(long resizeSize) { this.resizeSize = resizeSize; }
    }

    public static class RetObjectData {
        private final long objStatus, totalSize, sendSize, progress;
        private final byte[] data;

        RetObjectData(long objStatus, long totalSize, long sendSize, long progress, byte[] data) {
            this.objStatus = objStatus;
            this.totalSize = totalSize;
            this.sendSize = sendSize;
            this.progress = progress;
            this.data = data;
        }

        public long getObjStatus() { return objStatus; }
        public long getTotalSize() { return totalSize; }
        public long getSendSize() { return sendSize; }
        public long getProgress() { return progress; }
        public byte[] getData() { return data; }
    }

    public static class RequestObjectID {
        long index, max;

        public RequestObjectID(long index, long max, long type) {
            this.index = index;
            this.max = max;
        }

        public void setIndex(long index) { this.index = index; }
        public void setMaxNumber(long max) { this.max = max; }
    }

    public static class RequestGroupedObjIDList {
        long index, max;

        public RequestGroupedObjIDList(long index, long max, long type, long a, long b, long group) {
            this.index = index;
            this.max = max;
        }

        public void setIndex(long index) { this.index = index; }
        public void setMaxNumber(long max) { this.max = max; }
    }

    public static class RequestTimeList {
        long index;

        public RequestTimeList(String start, String end, long index, long max) {
            this.index = index;
        }

        public void setIndex(long index) { this.index = index; }
    }

    public static class RetObjectIDList {
        private final long total, listNumber;
        private final List list;

        RetObjectIDList(long total, long listNumber, List list) {
            this.total = total;
            this.listNumber = listNumber;
            this.list = list;
        }

        public long getTotalNumber() { return total; }
        public long getListNumber() { return listNumber; }
        public List getObjectIDTypeList() { return list; }
    }

    public static class RetGroupedObjIDList extends RetObjectIDList {
        RetGroupedObjIDList(long total, long listNumber, List list) {
            super(total, listNumber, list);
        }

        public List getGrpObjectIDTypeList() { return getObjectIDTypeList(); }
    }

    public static class CaptureTime {
        private final long objectId;
        private final String time;

        CaptureTime(long objectId, String time) {
            this.objectId = objectId;
            this.time = time;
        }

        public long getObjectId() { return objectId; }
        public String getTime() { return time; }
    }

    public static class CaptureTimeList {
        private final long total, listNumber;
        private final List<CaptureTime> list;

        CaptureTimeList(long total, long listNumber, List<CaptureTime> list) {
            this.total = total;
            this.listNumber = listNumber;
            this.list = list;
        }

        public long getTotalNumber() { return total; }
        public long getListNumber() { return listNumber; }
        public List<CaptureTime> getCaptureTimeList() { return list; }
    }

    /** Sent by a camera that pushes objects; this one never pushes. */
    public static class SendObjectData {
        private SendObjectData() {
        }

        public long getObjStatus() { return 0; }
        public long getOffset() { return 0; }
        public long getSendObjectIndex() { return 0; }
        public long getTotalSize() { return 0; }
        public long getSendSize() { return 0; }
        public long getSendObjectNumber() { return 0; }
        public Long getProgress() { return 0L; }
        public byte[] getObjectData() { return new byte[0]; }
        public ObjectIDType getObjectIDType() { return null; }
    }

    /** Sent by a camera that pushes objects; this one never pushes. */
    public static class SendObjectInformation {
        private SendObjectInformation() {
        }

        public ObjectIDType getObjectIDType() { return null; }
        public byte[] getThumbnailData() { return new byte[0]; }
        public long getThumbnailSize() { return 0; }
        public long getSendObjectIndex() { return 0; }
        public long getApproxDataSize() { return 0; }
        public long getSendObjectNumber() { return 0; }
        public Resolution getResolution() { return null; }
    }

    public static class Resolution {
        private Resolution() {
        }

        public int getWidth() { return 0; }
        public int getHeight() { return 0; }
    }

    /** Sent by a camera that pushes movies; this one never pushes. */
    public static class RequestMovieExtProperty {
        private RequestMovieExtProperty() {
        }

        public ObjectIDType getObjectIDType() { return null; }
        public long getFileVersion() { return 0; }
        public String getPlayTime() { return null; }
    }

    public static class UsecaseInformation {
        private final String name;
        private final Version version;
        private final long status;

        public UsecaseInformation(String name, long version, long a, long status) {
            this.name = name;
            this.version = new Version(version, 0);
            this.status = status;
        }

        public String getName() { return name; }
        public long getStatus() { return status; }
        public Version getVersion() { return version; }
    }
}
