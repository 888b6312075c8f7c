/*
 * Completion listener bound to a download queue that reaches its DownloadManager through that
 * queue; apart from a null check on completionListener, it changes no state and ignores the error
 * and the item.
 */
package app.transfer2;

import com.fenrovex.eos.CameraItem;

import app.dialog2.CameraError;

public final class ListenerAdapter implements DownloadManager.ProgressListener {
    public final DownloadManager.DownloadQueue queue;

    public ListenerAdapter(DownloadManager.DownloadQueue dlQueue) {
        this.queue = dlQueue;
    }

    @Override
    public final void onComplete(CameraError err, CameraItem item) {
        DownloadManager.DownloadQueue downloadQueue = this.queue;
        DownloadManager downloadManager = downloadQueue.manager;
        if (downloadManager.completionListener != null) {
            downloadManager.completionListener.getClass();
        }
    }
}
