/*
 * Receives media-scanner completion callbacks and reads the URI's path when one is given, storing
 * nothing.
 */
package app.exif;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {
    @Override 
    public void onScanCompleted(String path, Uri uri) {
        if (uri != null) {
            uri.getPath();
        }
    }
}
