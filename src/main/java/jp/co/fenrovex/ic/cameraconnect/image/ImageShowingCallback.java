/*
 * Relays events from an ImagePagerView's pager adapter to that pager's singleImageCallback, cast
 * to CCImageShowingView, and for some events to the activity it holds weakly. Each handler does
 * nothing when the callback is null, and the activity-based ones also stop when the activity is
 * gone. A failed load is reported as a completed download, a display-task change as progress, and
 * a shown preview hides the progress view. Once the display is ready, the activity's UI and
 * showing view are refreshed before all downloads are cancelled.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

import app.image.listeners.ActivityCallback;
import app.transfer2.DownloadManager;
import app.transfer2.ImageTask;

import com.fenrovex.eos.CameraItem;

public final class ImageShowingCallback extends ImagePagerView.ImagePagerAdapter {
    public final ImagePagerView source;

    public ImageShowingCallback(ImagePagerView imagePagerView) {
        this.source = imagePagerView;
    }

    @Override
    public final void onLoadFailed() {
        ImagePagerView.SingleImageCallback singleImageCallback = this.source.singleImageCallback;
        if (singleImageCallback != null) {
            ((CCImageShowingView) singleImageCallback).onDownloadComplete();
        }
    }

    @Override
    public final void onDisplayTaskChanged(ImageTask imageTask) {
        ImagePagerView.SingleImageCallback singleImageCallback = this.source.singleImageCallback;
        if (singleImageCallback != null) {
            ((CCImageShowingView) singleImageCallback).onDownloadProgress(imageTask);
        }
    }

    /**
     * Acts only in single view on a grouped item. It records the group and pushes GROUP onto
     * viewModes before switching mode, then rebuilds around the tapped item. Nothing happens
     * if the activity is gone.
     */
    @Override
    public final void onItemClick(CameraItem cameraItem) {
        ImagePagerView.SingleImageCallback singleImageCallback = this.source.singleImageCallback;
        if (singleImageCallback != null) {
            CCImageShowingView cCImageShowingView = (CCImageShowingView) singleImageCallback;
            CCImageActivity cCImageActivity = cCImageShowingView.activityRef.get();
            if (cCImageActivity != null) {
                ImageManager imageManager = ImageManager.instance;
                if (imageManager.viewMode == ImageManager.ViewMode.VIEW_MODE_SINGLE && ImageManager.isGroupedImage(cameraItem)) {
                    imageManager.groupSelection.loadAndSelect(cameraItem.getEffectiveId(), cameraItem.groupId);
                    ImageManager.ViewMode viewMode = ImageManager.ViewMode.VIEW_MODE_GROUP;
                    imageManager.viewModes.add(viewMode);
                    imageManager.setViewMode(viewMode);
                    cCImageShowingView.setupView(cameraItem);
                    cCImageActivity.refreshView();
                }
            }
        }
    }

    @Override
    public final void onDisplayReady() {
        ImagePagerView.SingleImageCallback singleImageCallback = this.source.singleImageCallback;
        if (singleImageCallback != null) {
            CCImageActivity cCImageActivity = ((CCImageShowingView) singleImageCallback).activityRef.get();
            if (cCImageActivity != null) {
                cCImageActivity.refreshUi();
                cCImageActivity.refreshShowingView(false);
                DownloadManager.getInstance().cancelDownloadAll(true, false, new ActivityCallback(cCImageActivity));
            }
        }
    }

    @Override
    public final void onPreviewDisplayed(CameraItem cameraItem) {
        ImagePagerView.SingleImageCallback singleImageCallback = this.source.singleImageCallback;
        if (singleImageCallback != null) {
            ((CCImageShowingView) singleImageCallback).progressView.setVisibility(View.GONE);
        }
    }
}
