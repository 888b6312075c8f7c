/*
 * Completion listener that runs after a cancel-all on the download manager and then queues a
 * display transfer for the item that was the preview image. It first checks that the list's first
 * item is still ImageManager's preview image; if the user has moved on, it only reports a load
 * failure to the adapter. Otherwise it enqueues the list with the stored transfer type and image
 * variant. Per-task progress and the final result go back to the same adapter.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

import app.dialog2.CameraError;
import app.transfer2.DownloadManager;
import app.transfer2.ImageTask;
import app.transfer2.ImageTask.ImageVariant;
import app.transfer2.ImageTask.TransferType;

import com.fenrovex.eos.CameraItem;

import java.util.ArrayList;
import java.util.List;

public final class DisplayTaskCallback implements DownloadManager.CompletionListener {
    public final ImagePagerView.ImagePagerAdapter adapter;
    public final TransferType displayMode;
    public final ImageVariant resizeMode;
    public final List items;
    public final View view;

    public DisplayTaskCallback(ImagePagerView.ImagePagerAdapter adapter,
                               ArrayList list,
                               TransferType displayMode,
                               ImageVariant resizeMode,
                               View view) {
        this.adapter = adapter;
        this.items = list;
        this.displayMode = displayMode;
        this.resizeMode = resizeMode;
        this.view = view;
    }

    @Override
    public final void onComplete() {
        // Only the first element is checked; the list built in ImagePagerView.bindImage holds
        // exactly one item.
        CameraItem item = (CameraItem) items.get(0);
        ImageManager imageManager = ImageManager.instance;

        if (item != null && item == imageManager.previewImage) {
            DownloadManager downManager = DownloadManager.getInstance();
            List list = items;
            final TransferType displayMode = this.displayMode;
            ImageVariant resizeMode = this.resizeMode;

            DownloadManager.TaskCallback callback = new DownloadManager.TaskCallback() {
                @Override
                public final void call(CameraError error, CameraItem item, ImageVariant type) {
                    ImageManager imageManager = ImageManager.instance;
                    boolean skipLoadFailed = false;

                    // For errors 1 and 84 on the still-current preview item, it retries through
                    // requestImageLoad, using the name that matches the variant: the secondary
                    // name for ORIGINAL, else the primary name.
                    if ((error.code == 1 ||
                            error.code == 84) &&
                            item == imageManager.previewImage) {
                        String fileName = null;

                        if (type == ImageVariant.ORIGINAL) {
                            fileName = item.getSecondaryName();
                        } else {
                            fileName = item.getPrimaryName();
                        }
                        if (fileName != null) {
                            adapter.requestImageLoad(item, true, view);
                        } else {
                            skipLoadFailed = true;
                        }
                    }
                    // onLoadFailed is still reported after a retry request; it is skipped only
                    // when the error matched and the chosen name was null.
                    if (!skipLoadFailed) {
                        adapter.onLoadFailed();
                    }
                    // Single-image transfers also signal display-ready, whatever the error was.
                    if (displayMode == TransferType.DISP_SINGLE) {
                        adapter.onDisplayReady();
                    }
                }
            };

            DownloadManager.TaskListener listener = new DownloadManager.TaskListener() {
                @Override
                public final void onItem(ImageTask task) {
                    adapter.onDisplayTaskChanged(task);
                }
            };

            downManager.enqueue(list, displayMode, resizeMode, callback, null, listener, null);
        } else {
            adapter.onLoadFailed();
        }
    }
}
