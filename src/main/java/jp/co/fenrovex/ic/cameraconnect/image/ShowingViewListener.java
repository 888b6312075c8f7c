/*
 * Turns download notifications into progress updates for the showing view. The update happens only
 * in single or preview mode, and only when the value is a DownloadManager.CacheKey whose id
 * resolves to a loaded image. The tag is ignored.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import com.fenrovex.eos.CameraItem;

import app.dialog2.BroadcastNotifier;
import app.transfer2.DownloadManager;
import app.transfer2.ImageTask;

import java.io.Serializable;

public final class ShowingViewListener implements BroadcastNotifier.NotifyListener {
    public final CCImageShowingView view;


    public ShowingViewListener(CCImageShowingView view) {
        this.view = view;
    }

    @Override
    public final void onNotify(String tag, Serializable value) {
        ImageManager manager = ImageManager.instance;
        ImageManager.ViewMode viewMode = manager.viewMode;
        if (viewMode == ImageManager.ViewMode.VIEW_MODE_SINGLE || viewMode == ImageManager.ViewMode.VIEW_MODE_PREVIEW) {
            if (value != null && value instanceof DownloadManager.CacheKey) {
                DownloadManager.CacheKey key = (DownloadManager.CacheKey) value;
                CameraItem item = manager.findImageById(key.id);
                if (item != null) {
                    // Builds a throwaway ImageTask only to carry the progress and state into
                    // onDownloadProgress, and it is not queued anywhere.
                    ImageTask task = new ImageTask(0, item, ImageTask.ImageVariant.ORIGINAL,
                            ImageTask.TransferType.DISP_SELECT_TRAY, true);
                    task.progress = key.size;
                    // Enum.valueOf throws IllegalArgumentException if key.name is not the name of
                    // a TaskState constant.
                    task.setState(ImageTask.TaskState.valueOf(key.name));
                    view.onDownloadProgress(task);
                }
            }

        }
    }
}
