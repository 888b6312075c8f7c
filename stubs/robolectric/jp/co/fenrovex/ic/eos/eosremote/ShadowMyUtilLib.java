// Stand-in for the native library MyJniUtil behind jp.co.fenrovex.ic.eos.eosremote.MyUtilLib (a
// Robolectric shadow): resizes and rotates a JPEG with android.graphics.
package jp.co.fenrovex.ic.eos.eosremote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(value = MyUtilLib.class, isInAndroidSdk = false)
public class ShadowMyUtilLib {

    /**
     * Writes pathIn scaled to width x height, then turned clockwise by degrees (0, 90, 180 or
     * 270), to pathOut as a JPEG. Returns 0 on success, -1 otherwise.
     */
    @Implementation
    protected static int resizeJpegJNI(String pathIn, String pathOut, int width, int height, int degrees) {
        if (width <= 0 || height <= 0) {
            return -1;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathIn, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return -1;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= width && o.outHeight / (o.inSampleSize * 2) >= height) {
            o.inSampleSize *= 2;
        }
        Bitmap src = BitmapFactory.decodeFile(pathIn, o);
        if (src == null) {
            return -1;
        }
        Matrix m = new Matrix();
        m.postScale((float) width / src.getWidth(), (float) height / src.getHeight());
        m.postRotate(degrees);
        Bitmap out = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        try (FileOutputStream stream = new FileOutputStream(pathOut)) {
            return out.compress(Bitmap.CompressFormat.JPEG, 90, stream) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
