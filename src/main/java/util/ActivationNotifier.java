/*
 * Decides whether a file of a given size can be saved to external storage.
 */
package util;

import android.os.Environment;

import app.dialog2.CameraError;

/** 保存先の空き容量の確認。 */
public final class ActivationNotifier {
    /**
     * size バイトを保存しても 20 MB 残るなら DEFAULT、足りない・書けないなら 69。
     */
    public static CameraError toCameraError(long size) {
        String state = Environment.getExternalStorageState();
        // The state check ignores case. For a 1,000,000-byte file, usable space must be at least
        // 21,971,520 bytes.
        if (state == null || state.compareToIgnoreCase("mounted") != 0
                || (20971520L + size) > Environment.getExternalStorageDirectory().getUsableSpace()) {
            return CameraError.create(69);
        }
        return CameraError.DEFAULT;
    }
}
