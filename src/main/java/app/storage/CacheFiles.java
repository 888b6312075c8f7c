/*
 * Keeps a TransferCache folder under the app cache directory. resolveName copies a source file
 * there under a given name, getFreeSpace reports usable space on that folder's volume, and delete
 * removes a file or a whole folder tree.
 */
package app.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

/** 送信用の一時ファイル(要求IDの名前)を置くフォルダ。 */
public final class CacheFiles {
    public static File getCacheDirectory() {
        File dir = new File(CCApp.getInstance().getCacheDir(), "TransferCache");
        // The mkdirs result is ignored. Each call recreates the folder if it was removed, for
        // example by delete.
        dir.mkdirs();
        return dir;
    }

    public static long getFreeSpace() {
        return getCacheDirectory().getUsableSpace();
    }

    /** srcPath の内容を持つ キャッシュフォルダ/name のパスを返す。失敗時は null。 */
    public static String resolveName(String srcPath, String name) {
        if (srcPath == null || name == null) {
            return null;
        }
        File out = new File(getCacheDirectory(), name);
        // When the source already is the target file, opening it for output would truncate it
        // before reading, so its path is returned without copying.
        if (out.getAbsolutePath().equals(new File(srcPath).getAbsolutePath())) {
            return out.getAbsolutePath();
        }
        try (InputStream in = new FileInputStream(srcPath); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[65536];
            int n;
            // read returns -1 at end of stream; the loop also stops on a 0 return.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            // A partial copy is removed and null is returned.
            out.delete();
            return null;
        }
        return out.getAbsolutePath();
    }

    public static void delete(File file) {
        // listFiles is null for plain files. For a folder, its children are deleted first so the
        // folder is empty when it is deleted itself.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
