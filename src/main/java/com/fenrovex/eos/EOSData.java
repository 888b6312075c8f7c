/*
 * Holds camera data as static nested classes of EOSData, many of them small value carriers built
 * from ints, lists or byte arrays. The byte-array constructors in EOSHeaderData and EOSIntPair
 * read consecutive 32-bit little-endian ints from the start of the array. hasFlag is the shared
 * bit test, and EOSCaptureMode uses it to pick one mode from a flag word. EOSImageBuffer copies
 * each image's bytes into one static buffer shared by every instance, and locks that array around
 * the copy. EOSFormatList turns numeric format codes into CameraItem.ItemFormat values.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EOSData {

    /**
     * True only when every bit of the mask is set in flag. For example, flag 6 (binary 110) with
     * bit 4 gives 6 & 4 = 4, so true. With bit 5 it gives 4, not 5, so false. A mask of 0 is
     * always true.
     */
    public static boolean hasFlag(int flag, int bit) {
        return (bit == (flag & bit));
    }

    public static class EOSSize {
        public final int width;
        public final int height;

        public EOSSize(int w, int h) {
            width = w;
            height = h;
        }
    }
    public static class EOSShutterReleaseCounter {
        public EOSShutterReleaseCounter(int a, int b, int c) {

        }
    }
    public static class EOSStroboExchangeHistory {
        public EOSStroboExchangeHistory(int num, ArrayList<Integer> history) {
        }
    }
    public static class EOSLensExchangeHistory {
        public EOSLensExchangeHistory(int num, ArrayList<EOSLensHistory> history) {
        }
    }
    public static class EOSLensHistory {
        public EOSLensHistory(int code, String name) {

        }
    }
    public static class EOSErrorHistory {
        public EOSErrorHistory(int num, ArrayList<EOSCameraErrorHistory> history) {
        }
    }
    public static class EOSCameraErrorHistory {
        public EOSCameraErrorHistory(int type, int code) {

        }
    }
    public static class EOSHeaderData {
        /**
         * The array must hold at least 16 bytes, or the fourth getInt throws
         * BufferUnderflowException.
         */
        public EOSHeaderData(byte[] buf) {
            ByteBuffer wrapper = ByteBuffer.wrap(buf);
            wrapper.order(ByteOrder.LITTLE_ENDIAN);
            // The four header values are read but not kept
            wrapper.getInt();
            wrapper.getInt();
            wrapper.getInt();
            wrapper.getInt();
        }
    }
    public static class EOSAbailableImageData {
        public final int imageQuality;
        public final IntPair imageSize;

        public EOSAbailableImageData(int imageQuality, int width, int height) {
            this.imageQuality = imageQuality;
            // Width and height are stored only as an IntPair, so callers read them as a pair.
            this.imageSize = new IntPair(width, height);
        }
    }
    public static class EOSEventData {
        public EOSEventData(int eventId, long data) {
        }
    }
    public static class EOSIndexedFormat {
        /**
         * Unlike index and count, the format can be replaced after construction.
         */
        public CameraItem.ItemFormat format;
        public final int index;
        public final int count;

        public EOSIndexedFormat(CameraItem.ItemFormat fmt, int idx, int cnt) {
            format = fmt;
            index = idx;
            count = cnt;
        }
    }
    public static class EOSLabeledData implements Cloneable {
        public final int code;
        public String label = null;

        public EOSLabeledData(int code, Date date) {
            this.code = code;
        }

        /**
         * Synchronized so that clone can read the label under this object's lock.
         */
        public synchronized String getLabel() {
            return label;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // super.clone makes a shallow copy with the same code and label reference.
            EOSLabeledData clone = (EOSLabeledData)super.clone();
            // A null label, its initial value, is carried over as null. The value is read under
            // this object's lock through getLabel.
            String cloneLabel = getLabel();
            // The label is written under the clone's own lock, matching the synchronized getLabel
            // that later readers use.
            synchronized (clone) {
                clone.label = cloneLabel;
            }
            return clone;
        }
    }
    public static class DCChangeCameraModeData {
        public DCChangeCameraModeData(int eventId, int modeType) {
        }
    }
    public static class EOSNfcData {
        public int version;
        public String aar;
        public String uri;

        public EOSNfcData(int version, String aar, String uri) {
            this.version = version;
            this.aar = aar;
            this.uri = uri;
        }
        public String getAAR(){
            return aar;
        }
        public String getURI(){
            return uri;
        }
        public int getVersion(){
            return version;
        }
    }
    public static class EOSIntPair {
        public int first = 0;
        public int second = 0;

        /**
         * Reads two little-endian ints in order. For example, bytes 01 00 00 00 02 00 00 00 give
         * first = 1 and second = 2. Fewer than 8 bytes throws BufferUnderflowException.
         */
        public EOSIntPair(byte[] buf) {
            ByteBuffer wrapper = ByteBuffer.wrap(buf);
            wrapper.order(ByteOrder.LITTLE_ENDIAN);
            first = wrapper.getInt();
            second = wrapper.getInt();
        }

        /**
         * Returns a new two-element list each call, with first at index 0 and second at index 1.
         */
        public List<Integer> toList() {
            List<Integer> list = new ArrayList<Integer>();
            list.add(first);
            list.add(second);
            return list;
        }

        @Deprecated
        public EOSIntPair() {
        }
    }
    public static class EOSItemList {
        public List<CameraItem.ItemFormat> items;

        public EOSItemList(int size, int code, int code2, List<CameraItem.ItemFormat> list) {
            items = list;
        }
    }
    public static class EOSPassThrough {
        //-----------------------------------------------
        // EOS_EVENT_PASSTHROUGHデータ向けCalls
        //-----------------------------------------------
        public int inParameters[] = new int[4];
        public int outParameters[] = new int[4];

        //Event data accessible from the contents
        public int getInParameter1()            {return inParameters[0];}
        public int getInParameter2()            {return inParameters[1];}
        public int getInParameter3()            {return inParameters[2];}
        public int getInParameter4()            {return inParameters[3];}
        public int getInNumParams()             {return 0;}
        public int getInOperationCode()         {return 0;}
        public int getInPtpNextPhase()          {return 0;}

        //Functions for return parameters
        public void setOutParameter1(int value) {outParameters[0] = value;}
        public void setOutParameter2(int value) {outParameters[1] = value;}
        public void setOutParameter3(int value) {outParameters[2] = value;}
        public void setOutParameter4(int value) {outParameters[3] = value;}

        //Function for return response code
        public void setOutResponseCode(int value)                 {}

        private byte mInOutReadData[] = null;
        private byte mInWriteData[] = null;
    }
    public static class EOSResponseData {
        public EOSResponseData(int code) {
        }
    }
    public static class EOSCustomFunction {
        public final int functionCode;
        public final List<Integer> params;

        /**
         * Private so that instances are made only through the create factories.
         */
        private EOSCustomFunction(int functionCode, List<Integer> params) {
            this.functionCode = functionCode;
            this.params = params;
        }

        /**
         * The list is stored as given, so later changes the caller makes to it show through
         * params.
         */
        public static EOSCustomFunction create(int functionCode, List<Integer> params){
            return new EOSCustomFunction(functionCode, params);
        }

        /** Values only: the function code, and so the SDK index, stays 0. */
        public static EOSCustomFunction create(List<Integer> params){
            return new EOSCustomFunction(0, params);
        }
    }
    // サムネイル取得
    public static class EOSThumbnailData {
        public final CameraItem.ItemFormat format;
        public final Bitmap thumbnail;

        public EOSThumbnailData(CameraItem.ItemFormat fmt, Bitmap bmp) {
            format = fmt;
            thumbnail = bmp;
        }
    }
    public static class EOSImageBuffer {

        /**
         * Holds 1024 * 1024 * 2 = 2,097,152 bytes and is shared by every EOSImageBuffer. Each new
         * instance overwrites its start.
         */
        public static byte[] sharedBuffer = new byte[(1024 * 1024 * 2)];
        public static SDK.ObjectContainer primaryContainer = new SDK.ObjectContainer();
        public static SDK.ObjectContainer secondaryContainer = new SDK.ObjectContainer();
        public final byte[] header;

        public byte[] data;

        public final int width;
        public final int height;

        /**
         * The instance keeps references to info's arrays. Only the image bytes are also copied
         * into sharedBuffer.
         */
        public EOSImageBuffer(ImageInfo info, EOSMarker marker) {
            data = info.data;
            header = info.thumbnail;
            width = info.width;
            height = info.height;

            // With no image data, nothing is copied and sharedBuffer keeps its previous contents.
            // Data longer than sharedBuffer makes System.arraycopy throw
            // IndexOutOfBoundsException.
            if (data != null) {
                // Locks the shared array itself, so readers must also synchronize on sharedBuffer
                // to avoid seeing a half-written copy.
                synchronized (sharedBuffer) {
                    System.arraycopy(data, 0, sharedBuffer, 0, data.length);
                }
            }
        }

        /**
         * Mutable carrier filled in by the caller before being passed to EOSImageBuffer. The
         * rectangles start as empty 0,0,0,0 rects instead of null, and mode starts at 1.
         */
        public static class ImageInfo {
            // 画像データ
            public byte[] data = null;
            // サムネイルデータ
            public byte[] thumbnail = null;
            // プレビューエリア
            public Rect previewRect = new Rect(0, 0, 0, 0);
            // フォーカス枠エリア
            public Rect focusRect = new Rect(0, 0, 0, 0);
            // 画像サイズ
            public EOSSize imageSize = null;
            // プレビュー画像の状態設定
            public int mode = 1;
            // フォーカス枠
            public EOSFocusInfoData focusInfo = null;
            // 回転角度
            public int rotation = 0;
            // 回転方向
            public int orientation = 0;
            // ステータスフラグ
            public int flags = 0;
            // 露出設定値
            public EOSFocusSettings exposure = null;
            public Rect cropRect = new Rect(0, 0, 0, 0);
            // トリミングエリア
            public Rect clipRect = new Rect(0, 0, 0, 0);
            // 拡張情報
            public EOSExtraData extra = null;
            // メタデータ
            public EOSMetaData meta = null;
            public int quality = 0;
            // ヒストグラム
            public EOSHistogram histogram = null;

            /**
             * The constructor copies these two fields into the buffer's final width and height.
             */
            public int width = 0;
            public int height = 0;
        }
    }
    public static class EOSCaptureMode {
        public final int mode;
        public AtomicInteger counter;

        /**
         * Picks the lowest matching bit, so the checks run in order 2, 4, 8. For example, 6 (bits
         * 2 and 4 both set) gives mode 2, 12 gives 4, and 1 or 0 gives 0.
         */
        public EOSCaptureMode(Object modeObj) {
            // A non-Integer argument throws ClassCastException, and null throws
            // NullPointerException when intValue is called.
            int value = ((Integer)modeObj).intValue();
            if (hasFlag(value, 0x00000002)) {
                mode = 2;
            } else if (hasFlag(value, 0x00000004)) {
                mode = 4;
            } else if (hasFlag(value, 0x00000008)) {
                mode = 8;
            } else{
                mode = 0;
            }
            // The counter starts at zero for every new mode object and can be updated atomically
            // from several threads.
            counter = new AtomicInteger(0);
        }
    }
    public static class EOSHistogram {}
    public static class EOSPoint {
        private final int mX;
        private final int mY;

        /**
         * The only way to build a point, since the constructor is private. The coordinates cannot
         * change afterwards.
         */
        public static EOSPoint newInstancePoint(int x, int y) {
            return new EOSPoint(x, y);
        }
        public int getX() {
            return mX;
        }

        public int getY() {
            return mY;
        }

        private EOSPoint(int x, int y) {
            this.mX = x;
            this.mY = y;
        }
    }
    public static class EOSExtraData {}
    public static class EOSMetaData {}
    public static class EOSFormatList {
        public final CameraItem.ItemFormat[] formats;

        /**
         * Output has the same length and order as the input, so formats[i] matches formatList[i].
         * An empty array gives an empty result.
         */
        public EOSFormatList(int[] formatList) {
            int n = formatList.length;
            formats = new CameraItem.ItemFormat[n];
            for (int i = 0; i < n; i++) {
                final CameraItem.ItemFormat format;
                // Several pairs of codes map to the same format. Any code not listed here becomes
                // EOS_FORMAT_UNKNOWN, so no code is rejected.
                switch (formatList[i]) {
                    case 12298:
                    case 12299:
                        format = CameraItem.ItemFormat.EOS_FORMAT_AVI;
                        break;
                    case 45313:
                        format = CameraItem.ItemFormat.EOS_FORMAT_CRW;
                        break;
                    case 45315:
                        format = CameraItem.ItemFormat.EOS_FORMAT_CR2;
                        break;
                    case 45316:
                    case 45317:
                        format = CameraItem.ItemFormat.EOS_FORMAT_MOV;
                        break;
                    case 47490:
                        format = CameraItem.ItemFormat.EOS_FORMAT_MP4;
                        break;
                    default:
                        format = CameraItem.ItemFormat.EOS_FORMAT_UNKNOWN;
                }
                formats[i] = format;
            }
        }
    }
    public static class EOSFocusInfoData {
        private Rect mImageRect = null;;
        private ArrayList<EOSFocusPointData> mFocusPoint = null;
        private int mExecuteMode = 0;

        public static class EOSFocusPointData {
            /**
             * The rect starts as null, while the int fields start at 0 until set.
             */
            public Rect mRect;
            public int mValid = 0;
            public int mSelected = 0;
            public int mJustFocus = 0;
        }
    }
    public static class EOSFocusSettings {
        public EOSFocusSettings(int aperture, int isoSpeed, int white, int supply, int red) {
        }
    }
}
