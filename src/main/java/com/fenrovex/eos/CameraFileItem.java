/*
 * Represents one camera file as a placeholder item whose format code, size, flags and selection
 * live in fields guarded by the instance monitor. create builds a directory entry that is not a
 * folder from an object ID and a format code, then fills in refs, lock state and flags.
 * getImageRef and getThumbRef return fixed values whatever was passed to the setters.
 */
package com.fenrovex.eos;

import java.util.concurrent.atomic.AtomicLong;

public final class CameraFileItem extends CameraItem {
    public int flags;
    public int format2;
    public String label2;
    public Boolean selected;
    public AtomicLong size2;
    public EOSCamera.UcMode ucMode;

    public CameraFileItem(SDK.DirectoryItemInfo directoryItemInfo) {
        super(directoryItemInfo);
        this.ucMode = EOSCamera.UcMode.EOS_UC_MODE_NONE;
        // Default format code, which create replaces through setFormat with the caller's raw code.
        this.format2 = 32768;
        this.size2 = new AtomicLong(0L);
        this.flags = 0;
        this.label2 = null;
        this.selected = false;
    }

    public static CameraFileItem create(int objectId, int format, int flags) {
        SDK.DirectoryItemInfo directoryItemInfo = new SDK.DirectoryItemInfo();
        // The name is built from "Unknown." and the extension for the code, so format 5 gives a
        // name ending in "CR2+JPG".
        directoryItemInfo.mFileName = app.iptc.CameraCodeNames.newStringBuilder("Unknown.").append(CameraUtils.getFileExtension(format)).toString();
        directoryItemInfo.mFormat = CameraUtils.getObjectFormat(format);
        directoryItemInfo.mObjectID = objectId;
        // The group ID mirrors the object ID.
        directoryItemInfo.mGroupID = objectId;
        directoryItemInfo.mIsFolder = false;
        CameraFileItem cameraFileItem = new CameraFileItem(directoryItemInfo);
        cameraFileItem.sortKey = 65537;
        cameraFileItem.setFormat(format);
        cameraFileItem.setImageRef(-1879048192L);
        cameraFileItem.setDataRef(-1L);
        cameraFileItem.setLocked(0);
        // Flags are written under the same monitor that the synchronized accessors use.
        synchronized (cameraFileItem) {
            cameraFileItem.flags = flags;
        }
        return cameraFileItem;
    }

    public final synchronized int getFormat() {
        return this.format2;
    }

    public final synchronized void setSize2(long size) {
        this.size2.set(size);
    }

    public final synchronized void setFormat(int format) {
        this.format2 = format;
    }

    @Override
    public final boolean checkOtherCamera() {
        return false;
    }

    @Override
    public final long getImageRef() {
        return -1879048192L;
    }

    @Override
    public final long getThumbRef() {
        return 0L;
    }
}
