/*
 * Handles a finished camera item. A task that is already canceled goes straight to the manager's
 * onDownloaded. Any other completion decodes the item's oriented preview, checks the manager's log
 * against the task, notifies the wrapped listener and drops the item from the task cache.
 */
package app.transfer2;

import com.fenrovex.eos.CameraItem;

import app.dialog2.CameraError;
import app.dialog2.PreviewImageLoader;

public final class CompletionForwarder implements DownloadManager.ProgressListener {
    public final DownloadManager manager;
    public final DownloadManager.ProgressListener listener;

    public CompletionForwarder(DownloadManager manager, ListenerAdapter listenerAdapter) {
        this.manager = manager;
        this.listener = listenerAdapter;
    }

    @Override
    public final void onComplete(CameraError error, CameraItem item) {
        ImageTask task = (ImageTask) this.manager.taskCache.get(item.getEffectiveId());
        // A canceled task returns here, so the listener is not notified and the task cache is not
        // touched.
        if (task != null && task.state == ImageTask.TaskState.CANCELED) {
            task.setState(ImageTask.TaskState.CANCELED);
            this.manager.onDownloaded(task);
            return;
        }
        PreviewImageLoader.markLoading();
        PreviewImageLoader.decodeOrientedBitmap(item);
        if (task != null) {
            this.manager.log.ensureEmpty(task);
        }
        if (this.listener != null) {
            this.listener.onComplete(error, item);
        }
        this.manager.taskCache.remove(item);
    }
}
