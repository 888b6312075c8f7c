/*
 * Carries a numeric camera error code as a throwable Error; DEFAULT is one shared instance with
 * code 1, and create() returns a new instance after resolving the caller's location.
 */
package app.dialog2;

import app.iptc.CameraCodeNames;

/**
 * カメラエラー扱い
 */
public final class CameraError extends Error {

    public int code;

    public static final CameraError DEFAULT = new CameraError( 1 );

    public CameraError( int code ) {
        this.code = code;
    }

    public static CameraError create( int errorCode ) {
        String loc = LogHelper.callerLocation();
        String.format( "create ERROR:<%s> %s", CameraCodeNames.getErrorName( errorCode ), loc );
        return new CameraError( errorCode );
    }
}
