/*
 * Holds one SDK directory entry, or a synthetic child that copies a parent's metadata, as a
 * mutable record. The directory-entry constructor derives media type from the file name's
 * extension, format from the SDK format code, display type from the group ID and file number from
 * the name. applyThumbnailProperties later fills the exposure strings, duration, dimensions, dates
 * and GPS map from thumbnail properties. Native data, image and thumbnail refs are counted: the
 * synthetic constructor and the ref setters retain, and setters and finalize release. Most fields
 * are guarded by the instance monitor, and identity is objectId plus fileName.
 */
package com.fenrovex.eos;

import app.iptc.CameraCodeNames;
import app.lookup.ErrorCodes;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class CameraItem {

    /**
     * Order matters: applyThumbnailProperties tests ordinal 5, which is EOS_FORMAT_HDR_CR3, so
     * inserting or reordering constants before it changes that check.
     */
    public enum ItemFormat {
        EOS_FORMAT_UNKNOWN,
        EOS_FORMAT_JPEG,
        EOS_FORMAT_CR2,
        EOS_FORMAT_CR3,
        EOS_FORMAT_CRW,
        EOS_FORMAT_HDR_CR3,
        EOS_FORMAT_HEIF,
        EOS_FORMAT_AVI,
        EOS_FORMAT_MOV,
        EOS_FORMAT_MP4,
        EOS_FORMAT_CRM,
        EOS_FORMAT_WAV,
    }

    /**
     * Returns the text after the last dot, e.g. "IMG_0001.JPG" gives "JPG". A name with no dot is
     * returned whole, a trailing dot gives an empty string, and null gives null.
     */
    public static String getExtension(String str) {
        String ext = null;
        if (str != null) {
            int i = str.lastIndexOf(".");
            if (i != -1) {
                ext = str.substring(i+1);
            } else {
                ext = str;
            }
        }
        return ext;
    }

    /**
     * Any exception in the try block below is swallowed. Fields assigned after the failing step
     * keep their Java defaults; for example, fileNumber stays 0 if the file number cannot be
     * parsed.
     */
    public CameraItem(SDK.DirectoryItemInfo dirItem) {
        int extension_tbl[];
        boolean objectExists;
        int shiftedSlotByte;
        int i;
        ItemFormat fileExtname = ItemFormat.EOS_FORMAT_UNKNOWN;
        // objectId and originalId start equal. For non-synthetic items getEffectiveId reads
        // originalId, while equals and hashCode read objectId.
        this.fileName = dirItem.mFileName;
        this.originalId = dirItem.mObjectID;
        this.objectId = dirItem.mObjectID;
        this.groupId = dirItem.mGroupID;
        this.sortKey = 0;
        this.parent = null;
        this.rank = 0;
        // Transfer state 1 is also the value the download listeners restore on one failure code.
        this.transferState = 1;
        this.priority = 1;
        this.saveMode = 1;
        this.rating = 7;
        this.orientation = 0;
        this.otherCamera = false;
        this.imageQuality = 0;
        this.locked = false;
        this.ready = new AtomicBoolean(false);
        this.kind = 0;
        this.exifMap = null;
        this.size = new AtomicLong(0L);
        // The display type is the code whose index matches the low nibble of the group ID; 7 if none does.
        extension_tbl = ErrorCodes.ordinals(7);
        objectExists = false;
        // For example, group ID 0x2A gives slot 10, so the first code in the table whose index is
        // 10 wins.
        shiftedSlotByte = this.groupId & 0x0F;
        i = extension_tbl.length;
        int j = 0;
        while (true) {
            if (j >= i) {
                break;
            }
            int extension = extension_tbl[j];
            if (CameraCodeNames.getCodeIndex(extension) == shiftedSlotByte) {
                objectExists = true;
                this.displayType = extension;
                break;
            }
            j++;
        }
        if (!objectExists) {
            this.displayType = 7;
        }
        // modelId stays -1 until applyThumbnailProperties copies the EXIF model ID.
        this.modelId = -1;
        this.imageWidth = 0;
        this.imageHeight = 0;

        try {
            if (!dirItem.mIsFolder){
                String extension2 = getExtension(this.fileName);
                // mediaType comes from the extension, except for format code 0, while format below
                // comes from the SDK format code, so the two can disagree for a misnamed file.
                if (dirItem.mFormat == 0) {
                    this.mediaType = 1;
                    this.kind = 2;
                } else if (!extension2.equalsIgnoreCase("mov") && !extension2.equalsIgnoreCase("avi") && !extension2.equalsIgnoreCase("mp4") && !extension2.equalsIgnoreCase("crm")) {
                    if (extension2.equalsIgnoreCase("wav")) {
                        this.mediaType = 4;
                        this.kind = 1;
                    } else {
                        this.mediaType = 2;
                        this.kind = 1;
                    }
                } else {
                    this.mediaType = 3;
                    this.kind = 1;
                }
                // size is set only for files, so folders keep 0.
                this.size.set(dirItem.mSize);
                // Codes not listed leave format as EOS_FORMAT_UNKNOWN. Two codes each map to AVI
                // and two to MOV.
                switch (dirItem.mFormat) {
                    case 14337:
                        fileExtname = ItemFormat.EOS_FORMAT_JPEG;
                        break;
                    case 45313:
                        fileExtname = ItemFormat.EOS_FORMAT_CRW;
                        break;
                    case 47490:
                        fileExtname = ItemFormat.EOS_FORMAT_MP4;
                        break;
                    case 45315:
                        fileExtname = ItemFormat.EOS_FORMAT_CR2;
                        break;
                    case 45320:
                        fileExtname = ItemFormat.EOS_FORMAT_CR3;
                        break;
                    case 45322:
                        fileExtname = ItemFormat.EOS_FORMAT_HDR_CR3;
                        break;
                    case 45323:
                        fileExtname = ItemFormat.EOS_FORMAT_HEIF;
                        break;
                    case 12296:
                        fileExtname = ItemFormat.EOS_FORMAT_WAV;
                        break;
                    case 12298:
                    case 12299:
                        fileExtname = ItemFormat.EOS_FORMAT_AVI;
                        break;
                    case 45321:
                        fileExtname = ItemFormat.EOS_FORMAT_CRM;
                        break;
                    case 45316:
                    case 45317:
                        fileExtname = ItemFormat.EOS_FORMAT_MOV;
                        break;
                }
                this.format = fileExtname;
                // The file number is characters 4..7 of the name; for example, "IMG_0123.JPG"
                // gives 123. A shorter name or non-digits throw, which is caught below, so
                // fileNumber keeps its default.
                this.fileNumber = this.fileName.startsWith("Unknown") ? 0 : Integer.parseInt(this.fileName.substring(4, 8));
            } else{
                this.mediaType = 0;
                this.format = fileExtname;
                // Folder numbers come from the first three characters, e.g. "100ABCDE" gives 100.
                // Names starting with "Unknown" give 0 in both branches.
                this.fileNumber = this.fileName.startsWith("Unknown") ? 0 : Integer.parseInt(this.fileName.substring(0, 3));
            }
        } catch (Exception e) {
        }
    }

    /**
     * parent must be non-null, and mediaType 0 means inherit the parent's media type. objectId,
     * originalId and groupId are 0, so getEffectiveId returns synthericId.
     */
    public CameraItem(String primaryName, String label, int synthericId, String fileName, CameraItem parent, int mediaType) {
        this.synthetic = true;
        this.kind = 1;
        this.objectId = 0;
        this.originalId = 0;
        this.groupId = 0;
        this.size = new AtomicLong(0L);
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.orientation = 0;
        this.primaryName = primaryName;
        this.label = label;
        this.syntheticId = synthericId;
        // parentGroupId keeps the parent's group, because groupId itself is 0 here.
        this.parentGroupId = parent.groupId;
        this.fileName = fileName;
        this.rating = 1;
        this.aperture = parent.getAperture();
        this.shutterSpeed = parent.getShutterSpeed();
        this.iso = parent.getIso();
        this.exposureComp = parent.getExposureComp();
        this.shootingDate = parent.getShootingDate();
        this.modifiedDate = parent.getModifiedDate();
        this.updatedDate = parent.updatedDate;
        synchronized (parent) {
            this.saveMode = parent.saveMode;
        }
        synchronized (parent) {
            this.imageQuality = parent.imageQuality;
        }
        synchronized (parent) {
        }
        this.format = parent.format;
        synchronized (parent) {
            this.modelId = parent.modelId;
        }
        synchronized (parent) {
            this.aeMode = parent.aeMode;
        }
        // The three native refs are shared with the parent and retained once each here, so each
        // item's finalize releases its own count without releasing the parent's.
        this.dataRef = parent.dataRef;
        this.imageRef = parent.getImageRef();
        this.thumbRef = parent.getThumbRef();
        if (this.dataRef != 0) {
            SDK.EdsRetain(this.dataRef);
        }
        if (this.imageRef != 0) {
            SDK.EdsRetain(this.imageRef);
        }
        if (this.thumbRef != 0) {
            SDK.EdsRetain(this.thumbRef);
        }
        // The child takes the parent's own parent rather than the parent, so both hold the same
        // parent value.
        this.parent = parent.getParent();
        this.sortKey = parent.sortKey;
        this.rank = parent.rank;
        this.transferState = parent.getTransferState();
        synchronized (parent) {
            this.priority = parent.priority;
        }
        this.otherCamera = parent.isOtherCamera();
        this.locked = parent.isLocked();
        // ready is a new AtomicBoolean seeded with the parent's current value, so later changes to
        // either stay separate. exifMap below, by contrast, is the same map object.
        this.ready = new AtomicBoolean(parent.ready.get());
        synchronized (parent) {
            this.exifMap = parent.exifMap;
        }
        synchronized (parent) {
            this.trimming = parent.trimming;
        }
        synchronized (parent) {
            this.cutMovie = parent.cutMovie;
        }
        this.displayType = parent.displayType;
        this.fileNumber = parent.fileNumber;
        synchronized (parent) {
        }
        synchronized (parent) {
            this.movieMode = parent.movieMode;
        }
        if (mediaType == 0) {
            this.mediaType = parent.mediaType;
        } else {
            this.mediaType = mediaType;
        }
        synchronized (parent) {
            this.rawBurst = parent.rawBurst;
        }
        synchronized (parent) {
        }
        synchronized (parent) {
        }
    }

    public final synchronized void setSize(long size2) {
        this.size.set(size2);
    }

    public final synchronized void setKind(int kind2) {
        this.kind = kind2;
    }

    /**
     * n == 1 sets primaryName. Any other value sets secondaryName, including 2, which the download
     * listeners pass when overwrite is set.
     */
    public final synchronized void setPath(int n, String path) {
        if (n == 1) {
            this.primaryName = path;
        } else {
            this.secondaryName = path;
        }
    }

    public final synchronized void setPriority(int priority2) {
        this.priority = priority2;
    }

    public final synchronized void setRating(int rating2) {
        this.rating = rating2;
    }

    /**
     * Only bit 0 counts: 3 locks, 2 unlocks.
     */
    public final synchronized void setLocked(int n) {
        this.locked = (n & 1) == 1;
    }

    public final synchronized void setSaveMode(int saveMode2) {
        this.saveMode = saveMode2;
    }

    public final synchronized void setTransferState(int transferState2) {
        this.transferState = transferState2;
    }

    /**
     * Retains the new ref before releasing the old one, so passing the current ref again is
     * retained before it is released. 0 means no ref and is neither retained nor released. Unlike
     * most setters, it is not synchronized.
     */
    public final void setDataRef(long dataRef2) {
        if (dataRef2 != 0) {
            SDK.EdsRetain(dataRef2);
        }
        if (this.dataRef != 0) {
            SDK.EdsRelease(this.dataRef);
        }
        this.dataRef = dataRef2;
    }

    /**
     * Same retain-then-release order as setDataRef, applied to imageRef.
     */
    public final void setImageRef(long n) {
        if (n != 0) {
            SDK.EdsRetain(n);
        }
        if (this.imageRef != 0) {
            SDK.EdsRelease(this.imageRef);
        }
        this.imageRef = n;
    }

    /**
     * Null does nothing, and a non-ThumbnailImagePropertyEx argument throws ClassCastException. A
     * zero denominator or zero value yields an empty string, so no division by zero occurs.
     */
    public final void applyThumbnailProperties(Object object) {
        SDK.GpsInfo gpsInfo;
        SDK.ThumbnailImagePropertyEx thumbnailImagePropertyEx = (SDK.ThumbnailImagePropertyEx) object;
        if (thumbnailImagePropertyEx != null) {
            int tvd = thumbnailImagePropertyEx.mTvNumerator;
            int tvn = thumbnailImagePropertyEx.mTvDenominator;
            int avn = thumbnailImagePropertyEx.mAvNumerator;
            int avd = thumbnailImagePropertyEx.mAvDenominator;
            int encn = thumbnailImagePropertyEx.mExpCompNumerator;
            int encd = thumbnailImagePropertyEx.mExpCompDenominator;
            int isnv = thumbnailImagePropertyEx.mISO;
            if (avd == 0) {
                synchronized (this) {
                    this.aperture = "";
                }
            } else {
                // For example, 56/10 gives "5.6", and 110/10 gives 11.0 and so "11". This
                // String.format uses the default locale, so the decimal separator can vary.
                float f = ((float) avn) / ((float) avd);
                if (f >= 10.0f) {
                    synchronized (this) {
                        this.aperture = String.format("%.0f", Float.valueOf(f));
                    }
                } else {
                    synchronized (this) {
                        this.aperture = String.format("%.1f", Float.valueOf(f));
                    }
                }
            }
            if (isnv == 0) {
                synchronized (this) {
                    this.iso = "";
                }
            } else {
                synchronized (this) {
                    this.iso = String.format("%d", Integer.valueOf(isnv));
                }
            }
            if (tvn == 0) {
                synchronized (this) {
                    this.shutterSpeed = "";
                }
            } else if (((float) tvd) / ((float) tvn) > 0.25f) {
                int tv_remainder = tvd % tvn;
                if (tv_remainder == 0) {
                    synchronized (this) {
                        this.shutterSpeed = String.format("%d\"", Integer.valueOf(tvd / tvn));
                    }
                } else {
                    synchronized (this) {
                        this.shutterSpeed = String.format("%d\"%d", Integer.valueOf(tvd / tvn), Integer.valueOf(tv_remainder));
                    }
                }
            } else if (tvd == 10) {
                synchronized (this) {
                    this.shutterSpeed = String.format(Locale.ENGLISH, "1/%.1f", Float.valueOf(((float) tvn) / 10.0f));
                }
            } else {
                synchronized (this) {
                    this.shutterSpeed = String.format("%d/%d", Integer.valueOf(tvd), Integer.valueOf(tvn));
                }
            }
            if (encd == 0) {
                synchronized (this) {
                    this.exposureComp = "";
                }
            } else if (encn == 0) {
                synchronized (this) {
                    this.exposureComp = String.format("%d", Integer.valueOf(encn));
                }
            } else {
                // For example, encn -4, encd 3 gives sign "-", whole 1 and remainder 1, so the
                // three-number pattern gets 1, 1, 3. encn 2, encd 3 uses the fraction pattern with
                // 2 and 3, and encn 6, encd 3 gives whole 2.
                String str = encn < 0 ? "-" : "+";
                int enc_remainder = Math.abs(encn) % encd;
                if (enc_remainder == 0) {
                    synchronized (this) {
                        this.exposureComp = String.format(CameraCodeNames.concat2(str, "%d"), Integer.valueOf(Math.abs(encn) / encd));
                    }
                } else if (Math.abs(encn) > encd) {
                    synchronized (this) {
                        this.exposureComp = String.format(CameraCodeNames.concat2(str, "%d %d/%d"), Integer.valueOf(Math.abs(encn) / encd), Integer.valueOf(enc_remainder), Integer.valueOf(encd));
                    }
                } else {
                    synchronized (this) {
                        this.exposureComp = String.format(CameraCodeNames.concat2(str, "%d/%d"), Integer.valueOf(Math.abs(encn)), Integer.valueOf(encd));
                    }
                }
            }
            if (thumbnailImagePropertyEx.mMovieDuration != 0) {
                // mMovieDuration is split as milliseconds, and total_sec_tbl holds whole minutes.
                // 3,725,000 gives 62 minutes, 5 seconds and 1 hour, so "01:02:05". Zero leaves any
                // earlier duration in place.
                int total_sec_tbl = thumbnailImagePropertyEx.mMovieDuration / 60000;
                int sec = (thumbnailImagePropertyEx.mMovieDuration % 60000) / 1000;
                int durationHours = total_sec_tbl / 60;
                synchronized (this) {
                    this.duration = String.format(Locale.ENGLISH, "%02d:%02d:%02d", durationHours, total_sec_tbl - (durationHours * 60), sec);
                }
            }
            synchronized (this) {
            }
            int orientation2 = thumbnailImagePropertyEx.mOrientation;
            synchronized (this) {
                this.orientation = orientation2;
            }
            boolean isotherscamera = thumbnailImagePropertyEx.mIsOtherCamera;
            synchronized (this) {
                this.otherCamera = isotherscamera;
            }
            int exifModel = thumbnailImagePropertyEx.mExifModelID;
            synchronized (this) {
                this.modelId = exifModel;
            }
            int movieMode2 = thumbnailImagePropertyEx.mMovieMode;
            synchronized (this) {
                this.movieMode = movieMode2;
            }
            int aeMode2 = thumbnailImagePropertyEx.mAEMode;
            synchronized (this) {
                this.aeMode = aeMode2;
            }
            int w = thumbnailImagePropertyEx.mImageWidth;
            synchronized (this) {
                this.imageWidth = w;
            }
            int h = thumbnailImagePropertyEx.mImageHeight;
            synchronized (this) {
                this.imageHeight = h;
            }
            int imageQuality2 = thumbnailImagePropertyEx.mImageQuality;
            // For mediaType 3, set from the mov, avi, mp4 or crm extensions, the low 24 bits of
            // the quality are forced to 1.
            if (this.mediaType == 3) {
                imageQuality2 |= 0xffffff;
            }
            synchronized (this) {
                this.imageQuality = imageQuality2;
            }
            Date shootTime = thumbnailImagePropertyEx.mShootingTime;
            // A null shooting time keeps both dates. modifiedDate is replaced only when it already
            // holds a value.
            if (shootTime != null) {
                synchronized (this) {
                    this.shootingDate = shootTime;
                    if (this.modifiedDate != null) {
                        this.modifiedDate = shootTime;
                    }
                }
            }
            int hdrSettings = thumbnailImagePropertyEx.mHdrGammaSetting;
            // Ordinal 5 is EOS_FORMAT_HDR_CR3. Unless the HDR gamma setting is 1, the item becomes
            // EOS_FORMAT_CR3, and this write sits outside any synchronized block.
            if (this.format.ordinal() == 5 && hdrSettings != 1) {
                this.format = ItemFormat.EOS_FORMAT_CR3;
            }
            HashMap<String, Object> hashMap;
            synchronized (this) {
                hashMap = null;
            }
            int canonicalLog = thumbnailImagePropertyEx.mCanonLogGamma;
            synchronized (this) {
            }
            boolean isTrimming = thumbnailImagePropertyEx.mIsTrimming;
            synchronized (this) {
                this.trimming = isTrimming;
            }
            boolean canCutMovie = thumbnailImagePropertyEx.mIsCutMovie;
            synchronized (this) {
                this.cutMovie = canCutMovie;
            }
            boolean isRawBurst = thumbnailImagePropertyEx.mIsRawBurst;
            synchronized (this) {
                this.rawBurst = isRawBurst;
            }
            synchronized (this) {
            }
            // GPS fields holding marker values are left out: altitude -1.0, altitude ref -1,
            // latitude or longitude exactly 0.0, and null strings.
            HashMap<String, Object> exifs = new HashMap<>();
            gpsInfo = (SDK.GpsInfo) thumbnailImagePropertyEx.mGps;
            if (gpsInfo != null) {
                if (gpsInfo.mGPSStatus != null) {
                    exifs.put("EOS_ITEM_GPS_STATUS", gpsInfo.mGPSStatus);
                }
                if (gpsInfo.mGPSAltitude != -1.0d) {
                    exifs.put("EOS_ITEM_GPS_ALTITUDE", Double.valueOf(gpsInfo.mGPSAltitude));
                }
                if (gpsInfo.mGPSAltitudeRef != -1) {
                    exifs.put("EOS_ITEM_GPS_ALTITUDE_REF", Integer.valueOf(gpsInfo.mGPSAltitudeRef));
                }
                if (gpsInfo.mGPSLatitude != 0.0d) {
                    exifs.put("EOS_ITEM_GPS_LATITUDE", Double.valueOf(gpsInfo.mGPSLatitude));
                }
                if (gpsInfo.mGPSLatitudeRef != null) {
                    exifs.put("EOS_ITEM_GPS_LATITUDE_REF", gpsInfo.mGPSLatitudeRef);
                }
                if (gpsInfo.mGPSLongitude != 0.0d) {
                    exifs.put("EOS_ITEM_GPS_LONGITUDE", Double.valueOf(gpsInfo.mGPSLongitude));
                }
                if (gpsInfo.mGPSLongitudeRef != null) {
                    exifs.put("EOS_ITEM_GPS_LONGITUDE_REF", gpsInfo.mGPSLongitudeRef);
                }
                if (gpsInfo.mGPSDateStamp != null) {
                    exifs.put("EOS_ITEM_GPS_DATESTAMP", gpsInfo.mGPSDateStamp);
                }
                if (gpsInfo.mGPSTimeStamp != null) {
                    exifs.put("EOS_ITEM_GPS_TIMESTAMP", gpsInfo.mGPSTimeStamp);
                }
            }
            // An item without GPS entries keeps a null map.
            if (!exifs.isEmpty()) {
                hashMap = exifs;
            }
            synchronized (this) {
                // The map is replaced, not merged, so a later call without GPS entries sets it
                // back to null.
                this.exifMap = hashMap;
            }
        }
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            if (this.dataRef != 0) {
                SDK.EdsRelease(this.dataRef);
                this.dataRef = 0;
            }
            if (this.imageRef != 0) {
                SDK.EdsRelease(this.imageRef);
                this.imageRef = 0;
            }
            if (this.thumbRef != 0) {
                SDK.EdsRelease(this.thumbRef);
                this.thumbRef = 0;
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Synthetic items report syntheticId, and others report the originalId from the directory
     * entry.
     */
    public final synchronized int getEffectiveId() {
        return this.synthetic ? this.syntheticId : this.originalId;
    }

    /**
     * Reads the atomic without taking the monitor, unlike most getters.
     */
    public final long getSize() {
        return this.size.longValue();
    }

    public final synchronized CameraItem getParent() {
        return this.parent;
    }

    public final synchronized int getKind() {
        return this.kind;
    }

    public final synchronized String getPrimaryName() {
        return this.primaryName;
    }

    public final synchronized String getSecondaryName() {
        return this.secondaryName;
    }

    public final synchronized int getTransferState() {
        return this.transferState;
    }

    public final synchronized int getRating() {
        return this.rating;
    }

    /**
     * Not synchronized. The synthetic constructor uses this and getImageRef to copy and retain the
     * parent's refs.
     */
    public long getThumbRef() {
        return this.thumbRef;
    }

    public long getImageRef() {
        return this.imageRef;
    }

    public final synchronized boolean isLocked() {
        return this.locked;
    }

    /**
     * Delegates to isOtherCamera, so both return the same value.
     */
    public boolean checkOtherCamera() {
        return isOtherCamera();
    }

    public final synchronized boolean isOtherCamera() {
        return this.otherCamera;
    }

    public final synchronized Date getShootingDate() {
        return this.shootingDate;
    }

    public final synchronized String getAperture() {
        return this.aperture;
    }

    public final synchronized String getShutterSpeed() {
        return this.shutterSpeed;
    }

    public final synchronized String getIso() {
        return this.iso;
    }

    public final synchronized String getExposureComp() {
        return this.exposureComp;
    }

    public final synchronized String getDuration() {
        return this.duration;
    }

    public final synchronized Date getModifiedDate() {
        return this.modifiedDate;
    }

    public final synchronized int getOrientation() {
        return this.orientation;
    }

    public final synchronized String getLabel() {
        return this.label;
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so equal items hash alike. A null fileName throws
        // NullPointerException.
        return this.objectId + 0 + this.fileName.hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof CameraItem)) {
            return false;
        }
        CameraItem cameraItem = (CameraItem) object;
        if (this.objectId != cameraItem.objectId || !this.fileName.equals(cameraItem.fileName)) {
            return false;
        }
        return true;
    }

    public int objectId;
    public int originalId;
    public String primaryName;
    public String secondaryName;
    public String fileName;
    public String aperture;
    public String shutterSpeed;
    public String iso;
    public String exposureComp;
    public String duration;
    public String label;
    public Date shootingDate;
    public Date modifiedDate;
    public Date updatedDate;
    public int groupId;
    public int parentGroupId;
    public int sortKey;
    public int rank;
    public int displayType;
    public int kind;
    public int fileNumber;
    /**
     * 0 for folders. For files it is 1 when the format code is 0, otherwise 2, 3 or 4 by
     * extension.
     */
    public int mediaType;
    public int saveMode;
    public int imageQuality;
    public int rating;
    public int orientation;
    public int movieMode;
    public int aeMode;
    public int modelId;
    public int imageWidth;
    public int imageHeight;
    public int priority;
    public boolean trimming;
    public boolean cutMovie;
    /**
     * Starts at 1. The download listeners set 4 after a save and 1 on reset.
     */
    public int transferState;
    public boolean synthetic;
    public int syntheticId;
    public boolean rawBurst;
    public CameraItem parent;
    public boolean otherCamera;
    public boolean locked;
    /**
     * Null until GPS entries arrive. Synthetic children share the parent's map object.
     */
    public HashMap<String, Object> exifMap;
    public AtomicBoolean ready;
    public AtomicLong size;
    public ItemFormat format;
    /**
     * Native refs, where 0 means none. Each nonzero value holds one retain owned by this item,
     * released in finalize, and for dataRef and imageRef also when a setter replaces it.
     */
    public long dataRef;
    public long thumbRef;
    public long imageRef;
}
