/*
 * Turns broadcast transfer updates into select-tray cell refreshes. While ImageManager is in
 * select-tray mode and the payload is a DownloadManager.CacheKey, it rebuilds an ImageTask from
 * the key's id, size and name. It then finds the visible cell whose adapter item id equals the
 * item's originalId, stores the task as that cell's pendingTransfer and rebinds it.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.eos.CameraItem;

import java.io.Serializable;

import app.dialog2.BroadcastNotifier;
import app.transfer2.DownloadManager;
import app.transfer2.ImageTask;

public final class SelectTrayEventListener implements BroadcastNotifier.NotifyListener {
    public final ImageGridView controller;

    public SelectTrayEventListener(ImageGridView owner) {
        this.controller = owner;
    }

    @Override
    public final void onNotify(String name, Serializable obj) {
        ImageManager sharedMgr = ImageManager.instance;
        // Updates that arrive in any other view mode are dropped.
        if (sharedMgr.viewMode != ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY) {
            return;
        }

        if ((obj == null) || !(obj instanceof DownloadManager.CacheKey)) {
            return;
        }

        final DownloadManager.CacheKey key = (DownloadManager.CacheKey)obj;
        final CameraItem item = sharedMgr.findImageById(key.id);

        if (item != null) {
            final ImageTask task = new ImageTask(0, item, ImageTask.ImageVariant.ORIGINAL, ImageTask.TransferType.DISP_SELECT_TRAY, true);

            task.progress = key.size;
            // key.size becomes the progress percentage, and key.name must match a TaskState
            // constant name exactly, or valueOf throws IllegalArgumentException.
            task.setState(ImageTask.TaskState.valueOf(key.name));

            final ImageGridView controller = this.controller;

            // The lookup uses originalId as the adapter's stable item id, and it finds only cells
            // that are currently laid out.
            RecyclerView.ViewHolder viewHolder = controller.recyclerView.findViewHolderForItemId(task.camera.originalId);

            if (viewHolder != null) {
                final ImageThumbnailCell cell = (ImageThumbnailCell)viewHolder.itemView;
                final CameraItem cellItem = cell.getItem();

                if (task.camera.originalId == cellItem.originalId) {
                    // Thumbnails are refetched only while selection is disabled in the adapter.
                    boolean refetchThumbs = !controller.adapter.selectionEnabled;

                    cell.pendingTransfer = task;
                    cell.bindItem(task.camera, refetchThumbs);
                }
            }
        }
    }
}
