/*
 * Holds the plain data records and value holders exchanged with the native EDSDKCore library, and
 * declares that library's entry points as static native methods returning int. The library is
 * loaded in the static initializer, so loading happens once, when the class is first initialized
 * and before any native call can run.
 */
package com.fenrovex.eos;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.Date;

class SDK {

    /**
     * Mutable holder for a single value, passed to many native methods alongside their int return.
     */
    public static class ObjectContainer {
        private Object mObject = null;

        public ObjectContainer() {
        }

        /**
         * This constructor accepts only Serializable values, while set accepts any object.
         */
        public ObjectContainer(Serializable obj) {
            this.mObject = obj;
        }

        public final void set(Object obj) {
            this.mObject = obj;
        }

        public final Object get() {
            return this.mObject;
        }

        /**
         * Unboxes without a type check: a null value throws NullPointerException, and any
         * non-Integer value, including a Long, throws ClassCastException.
         */
        public final int getInt() {
            return ((Integer) this.mObject).intValue();
        }

        /**
         * Unlike getInt, this returns 0 for anything that is not a Long, so a held Integer 5 reads
         * as 0 here.
         */
        public final long getLong() {
            return this.mObject instanceof Long ? ((Long) this.mObject).longValue() : 0L;
        }
    }

    /**
     * createTranscodeResult fills the file name, format, object and group IDs and folder flag,
     * then passes this to the CameraFileItem constructor.
     */
    public static class DirectoryItemInfo {
        public long mDateTime;
        public String mFileName;
        public int mFormat;
        public int mGroupID;
        public boolean mIsFolder;
        public int mObjectID;
        public int mSize;
    }

    public static class VolumeInfo {
        public int mAccess;
        public long mFreeSpaceInBytes;
        public long mMaxCapacity;
        public int mStorageID;
        public int mStorageType;
        public String mVolumeLabel;
    }

    public static class ImportInfo {
        public int mImportItemNum;
        public int mResizeQuality;
        public int mResizeSize;
        public int mTranscode;
    }

    public static class DispInfo {
        public int mKind;
        public int mState;
        public int mType;
        public int mValue;
    }

    /**
     * Defaults mark values as not yet set: altitude -1.0 and altitude reference -1, latitude and
     * longitude 0.0, and every text field null.
     */
    public static class GpsInfo {
        public String mGPSDateStamp;
        public double mGPSAltitude = -1.0d;
        public int mGPSAltitudeRef = -1;
        public double mGPSLatitude = 0.0d;
        public String mGPSLatitudeRef = null;
        public double mGPSLongitude = 0.0d;
        public String mGPSLongitudeRef = null;
        public String mGPSTimeStamp = null;
        public String mGPSStatus = null;
    }

    public static class ThumbnailImagePropertyEx {
        public int mAEMode;
        public int mAvDenominator;
        public int mAvNumerator;
        public Object mGps;
        public int mISO;
        public int mImageHeight;
        public int mImageQuality;
        public int mImageWidth;
        public boolean mIsRawBurst;
        public int mMaxDRL;
        public int mMovieDuration;
        public int mMovieMode;
        public int mOrientation;
        public Date mShootingTime;
        public int mTvDenominator;
        public int mTvNumerator;
        public int mVideoBitRate;
        public int mVideoCodec = 0;
        public boolean mIsOtherCamera = false;
        public boolean mIsTrimming = false;
        public boolean mIsCutMovie = false;
        public int mExpCompNumerator = 0;
        public int mExpCompDenominator = 0;
        public int mExifModelID = 0;
        public int mHdrGammaSetting = 0;
        public int mCanonLogGamma = 0;
        public int mRawBurstFrameCount = 0;

        public ThumbnailImagePropertyEx() {
            this.mGps = null;
        }
    }

    public static class ImageInfo {
        public int mComponentDepth;
        public Rect mEffectiveRect;
        public int mHeight;
        public int mNumOfComponents;
        public int mReserved1;
        public int mReserved2;
        public int mWidth;

        /**
         * Sets every field to its zero value, the same as the Java defaults.
         */
        public ImageInfo() {
            this.mWidth = 0;
            this.mHeight = 0;
            this.mNumOfComponents = 0;
            this.mComponentDepth = 0;
            this.mEffectiveRect = null;
            this.mReserved1 = 0;
            this.mReserved2 = 0;
        }
    }

    public static class USBDeviceInfo {
        public int mDeviceCode;
        public String mDeviceName;
        public int mProductId;
        public String mSerialNumber;
    }

    public static class ObjectUrl {
        public int mSize;
        public String mUrl;

        public ObjectUrl() {
            throw null;
        }
    }

    public static class UPnPDeviceInfo {
        public String mFriendlyName;
        public String mIPAddress;
        public byte[] mInitiatorUUID;
        public String mMacAddress;
        public String mNickName;
        public short mUsbId;
    }

    public static class GpsTagObject {
        public int mObjectHandle;
        public Date mUTCTime;
    }

    /**
     * Every field starts at 0 or null except mLiveView, which starts at 1.
     */
    public static class LogOutput {
        public int mFormat = 0;
        public int mDirection = 0;
        public int mInit = 0;
        public int mLiveView = 1;
        public String mLogFilePath = null;
    }

    public static class TranscodeProgress {
        public long size = 0;
        public int progress = 0;
        public int status = 0;

        public TranscodeProgress() {
        }

        /**
         * The second int parameter is not stored; only size, progress and status are kept.
         */
        public TranscodeProgress(long size, int i, int progress, int status) {
            this.size = size;
            this.progress = progress;
            this.status = status;
        }
    }

    public static class TranscodedBlockInfo {
        public TranscodedBlockInfo() {
        }

        public TranscodedBlockInfo(long j, int i, int i2, int i3) {
        }
    }

    /**
     * The native methods bind to EDSDKCore by this class's package, class name and method name, so
     * renaming one of them, or the class or package, needs a matching change in the library.
     */
    public static native int DeleteGpsInfo(String str);

    public static native int DeleteLogFile(String str);

    public static native int DownloadImage(long j, long j2, String str, boolean z, ObjectContainer objectContainer, ObjectContainer objectContainer2, Object obj);

    public static native int DownloadLiveViewData(long j, ObjectContainer objectContainer, ObjectContainer objectContainer2, ObjectContainer objectContainer3, ObjectContainer objectContainer4, ObjectContainer objectContainer5, ObjectContainer objectContainer6, ObjectContainer objectContainer7, ObjectContainer objectContainer8, ObjectContainer objectContainer9, ObjectContainer objectContainer10, ObjectContainer objectContainer11, ObjectContainer objectContainer12, ObjectContainer objectContainer13, ObjectContainer objectContainer14, ObjectContainer objectContainer15);

    public static native int DownloadMpfImage(long j, String str, Object obj);

    public static native int DownloadPreview(long j, long j2, String str, ObjectContainer objectContainer, ObjectContainer objectContainer2);

    public static native int DownloadRawDispImage(long j, long j2, String str, ObjectContainer objectContainer, ObjectContainer objectContainer2);

    public static native int DownloadResizeImage(long j, long j2, String str, ObjectContainer objectContainer, int i);

    public static native int DownloadSubImage(long j, long j2, boolean z, boolean z2, String str, boolean z3, ObjectContainer objectContainer, ObjectContainer objectContainer2, ObjectContainer objectContainer3);

    public static native int DownloadThumbnailEx(long j, long j2, boolean z, int[] iArr, ObjectContainer objectContainer, ObjectContainer objectContainer2, ObjectContainer objectContainer3, ObjectContainer objectContainer4, ObjectContainer objectContainer5, ObjectContainer objectContainer6);

    public static native int EdsAttachGpsTagInfo(long j, int i, String str);

    public static native int EdsAttachedCameraUSB(int i, USBDeviceInfo uSBDeviceInfo);

    public static native int EdsCloseSession(long j);

    public static native int EdsCreateCtgInfoRef(ObjectContainer objectContainer);

    public static native int EdsCreateFlashSettingRef(long j, ObjectContainer objectContainer);

    public static native int EdsDetachedCameraUSB();

    public static native int EdsDirectConnectPtpipCamera(String str, String str2, byte[] bArr);

    public static native int EdsDownloadCancel(long j);

    public static native int EdsDownloadCtgInfo(long j, int i, long j2);

    public static native int EdsGetAttribute(long j, ObjectContainer objectContainer);

    public static native int EdsGetBleAddress(long j, ObjectContainer objectContainer);

    public static native int EdsGetCameraList(ObjectContainer objectContainer);

    public static native int EdsGetCameraObjectExist(long j, long j2, ObjectContainer objectContainer);

    public static native int EdsGetChildAtIndex(long j, int i, ObjectContainer objectContainer);

    public static native int EdsGetChildCount(long j, ObjectContainer objectContainer);

    public static native int EdsGetCtgPropertyData(long j, long j2, int i, ObjectContainer objectContainer);

    public static native int EdsGetDeviceModelID(int i, ObjectContainer objectContainer);

    public static native int EdsGetDeviceUsbProductID(int i, ObjectContainer objectContainer);

    public static native int EdsGetDirectoryItemInfo(long j, ObjectContainer objectContainer);

    public static native int EdsGetDispInfoData(long j, int i, ObjectContainer objectContainer);

    public static native int EdsGetEstimateTranscodeSize(long j, long j2, ObjectContainer objectContainer);

    public static native int EdsGetEvent();

    public static native int EdsGetGpsTagObjectList(long j, Object obj, Object obj2, Object obj3);

    public static native int EdsGetImportInfo(long j, ObjectContainer objectContainer);

    public static native int EdsGetImportItemRef(long j, int i, ObjectContainer objectContainer);

    public static native int EdsGetObjectID(long j, ObjectContainer objectContainer);

    public static native int EdsGetParent(long j, ObjectContainer objectContainer);

    public static native int EdsGetPropertyData(long j, int i, int i2, ObjectContainer objectContainer);

    public static native int EdsGetPropertyDesc(long j, int i, ObjectContainer objectContainer, ObjectContainer objectContainer2);

    public static native int EdsGetPtpCameraEvent(long j, int i);

    public static native int EdsGetTranscodeProgress(long j, ObjectContainer objectContainer);

    public static native int EdsGetUPnPCameraList(ObjectContainer objectContainer);

    public static native int EdsGetUPnPDeviceInfo(long j, ObjectContainer objectContainer);

    public static native int EdsGetUSBDeviceInfo(long j, ObjectContainer objectContainer);

    public static native int EdsGetVolumeInfo(long j, ObjectContainer objectContainer);

    public static native int EdsInitializeSDK();

    public static native int EdsInterruptPairingCamera();

    public static native int EdsIsSupportCamera(int i, ObjectContainer objectContainer);

    public static native int EdsNotifySaveComplete(long j, int i);

    public static native int EdsNotifySizeOfPartialDataTransfer(long j, long j2, long j3);

    public static native int EdsOpenSession(long j);

    public static native int EdsPairingUPnPCamera(long j, String str, byte[] bArr);

    public static native int EdsRelease(long j);

    public static native int EdsRetain(long j);

    public static native int EdsSendCommand(long j, int i, int i2);

    public static native int EdsSendStatusCommand(long j, int i, int i2);

    public static native int EdsSetCameraStateEventHandler(long j, int i, String str, String str2, Object obj);

    public static native int EdsSetObjectEventHandler(long j, int i, String str, String str2, Object obj);

    public static native int EdsSetOption(int i, int i2, Object obj);

    public static native int EdsSetPropertyData(long j, int i, int i2, int i3, Object obj);

    public static native int EdsSetPropertyEventHandler(long j, int i, String str, String str2, Object obj);

    public static native int EdsSetPtpCameraRequestEventHandler(Object obj);

    public static native int EdsSetRating(long j, int i);

    public static native int EdsSetReadDataUSB(int i, int i2, byte[] bArr);

    public static native int EdsSetReadDataUSBHandler(String str, String str2, Object obj);

    public static native int EdsSetUPnPCameraDetectHandler(String str, String str2, Object obj);

    public static native int EdsSetWriteDataUSBHandler(String str, String str2, Object obj);

    public static native int EdsStartTranscode(long j, long j2, ObjectContainer objectContainer);

    public static native int EdsStartUPnPCameraDetector(String str);

    public static native int EdsStopTranscode(long j, long j2);

    public static native int EdsStopUPnPCameraDetector();

    public static native int EdsTerminateSDK();

    public static native int EdsWirelessConnectMode(int i);

    public static native int GetFocusInfo(long j, ObjectContainer objectContainer);

    public static native int GetViewAssistByte(long j, byte[] bArr, int i, int i2, int i3, ObjectContainer objectContainer);

    public static native int IMLGetThumbnail(byte[] bArr, int i, int i2, ObjectContainer objectContainer, ObjectContainer objectContainer2, ObjectContainer objectContainer3, ObjectContainer objectContainer4);

    public static native int OutputUserLog(String str);

    public static native int SetLogDestination(Object obj);

    static {
        // System.loadLibrary throws UnsatisfiedLinkError if the library cannot be loaded. That
        // error fails initialization of this class, so every later use of SDK fails as well.
        System.loadLibrary("EDSDKCore");
    }
}
