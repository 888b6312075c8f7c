/*
 * Wraps an SDK volume handle: the constructor retains it and finalize releases it, zeroing it so a
 * second finalize does nothing. updateFromVolumeInfo maps the volume label to a volumeType code
 * and the access mode to an access code, then sets writable and label from them.
 */
package com.fenrovex.eos;

public final class VolumeState {

    // 参照
    public long handle;
    public int type;
    public int volumeType;
    public int access;
    public boolean writable;
    public boolean busy;
    public String label;

    public VolumeState(int type, long handle) {
        this.handle = handle;
        SDK.EdsRetain(handle);
        // Until updateFromVolumeInfo runs, volumeType 1 and access 4 match its fallbacks, so
        // writable stays false.
        this.volumeType = 1;
        this.access = 4;
        this.writable = false;
        this.busy = false;
        this.type = type;
        this.label = null;
    }

    // ボリューム情報からTypeと書き込み権限を保存
    public final void updateFromVolumeInfo(SDK.VolumeInfo info) {
        // Labels match exactly and case-sensitively: "SD1" gives 2, while "sd1" falls through to
        // 1.
        if (info.mVolumeLabel.equals("CF")) {
            volumeType = 4;
        } else if (info.mVolumeLabel.equals("CF1")) {
            volumeType = 5;
        } else if (info.mVolumeLabel.equals("CF2")) {
            volumeType = 6;
        } else if (info.mVolumeLabel.equals("HDD")) {
            volumeType = 7;
        } else if (info.mVolumeLabel.equals("CFast")) {
            volumeType = 8;
        } else if (info.mVolumeLabel.equals("Built-in Memory")) {
            volumeType = 9;
        } else if (info.mVolumeLabel.equals("CFe")) {
            volumeType = 10;
        } else if (info.mVolumeLabel.equals("CFe1")) {
            volumeType = 11;
        } else if (info.mVolumeLabel.equals("CFe2")) {
            volumeType = 12;
        } else if (info.mVolumeLabel.equals("SD1")) {
            volumeType = 2;
        } else if (info.mVolumeLabel.equals("SD2")) {
            volumeType = 3;
        } else {
            volumeType = 1;
        }

        // SDK access 0, 1 and 2 become 1, 2 and 3; any other value becomes 4, the only code that
        // makes writable false.
        if (info.mAccess == 0) {
            access = 1;
        } else if (info.mAccess == 1) {
            access = 2;
        } else if (info.mAccess == 2) {
            access = 3;
        } else {
            access = 4;
        }
        writable = (access != 4);

        label = new String(info.mVolumeLabel);
    }

    @Override public final void finalize() throws Throwable {
        try {
            if (handle != 0) {
                SDK.EdsRelease(handle);
                handle = 0;
            }
        } finally {
            super.finalize();
        }
    }

}
