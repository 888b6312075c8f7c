/*
 * Reacts to the result of a camera download request for one item. On result code 129, it waits 200
 * ms and asks the ImageManager to load the same item again, with a retry count one higher.
 * Otherwise, for items of kind 2, it sets the item's rank to 1 and asks the activity's showing
 * view to refresh that item.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.os.Handler;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.ResultCode;

public final class DownloadCallback implements EOSCamera.ErrorCallback {
    public final ImageManager imageModel;
    public final CameraItem item;
    /**
     * The attempt number this callback belongs to; the next attempt receives this value plus one.
     */
    public final int retryCount;

    public DownloadCallback(ImageManager imageModel, CameraItem item, int retryCount) {
        this.imageModel = imageModel;
        this.item = item;
        this.retryCount = retryCount;
    }

    @Override
    public final void onResult(ResultCode resultCode) {
        if (resultCode.code == 129) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    imageModel.loadImage(retryCount + 1, item);
                }
            }, 200L);
        } else if (item.getKind() == 2) {
            String.format("downloadThumbnail(SUPPORT_NG) -> itemName:%s, path:%s", new Object[]{item.fileName, item.getLabel()});
            // The listener is cast to CCImageActivity below, so any other listener type would fail
            // the cast.
            ImageManager.ThumbnailListener listener = imageModel.thumbnailListener;
            if (listener != null) {
                item.rank = 1;
                ((CCImageActivity) listener).showingView.refreshItem(item);
            }
        }
    }
}
