/*
 * Declares a native JPEG resize call whose code lives in the MyJniUtil library.
 */
package jp.co.fenrovex.ic.eos.eosremote;

public class MyUtilLib {
    static {
        // The library loads once, when the class is first initialized, so resizeJpegJNI can be
        // called from any static context afterwards.
        System.loadLibrary("MyJniUtil");
    }

    public static native int resizeJpegJNI(String pathIn, String pathOut, int width, int height, int ratio);
}
