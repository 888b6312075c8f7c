/*
 * Starts the image screen's transfer when the download manager reports completion, by calling
 * startTransfer on the held activity.
 */
package app.image.listeners;

import app.transfer2.DownloadManager;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class ActivityCallback implements DownloadManager.CompletionListener {
    public final CCImageActivity activity;

    public ActivityCallback(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        activity.startTransfer();
    }
}
