/*
 * Makes and caches the thumbnail for one item. If the thumbnail file is missing, it first creates
 * it by resizing the source JPEG, then decodes it. On success, it stores the bitmap in the
 * thumbnail cache under the item's effective id, sets the item's rank to 1 and passes the bitmap
 * to the image listener.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenrovex.eos.CameraItem;

import app.dialog2.PreviewImageLoader;
import app.image.listeners.BitmapCache;

import java.io.File;

public final class ThumbnailCreator implements Runnable {
    public final ImageManager imageModel;
    public final String thumbPath;
    public final String sourcePath;
    public final CameraItem item;


    public ThumbnailCreator(ImageManager imageModel, String thumbPath, String sourcePath, CameraItem item) {
        this.imageModel = imageModel;
        this.thumbPath = thumbPath;
        this.sourcePath = sourcePath;
        this.item = item;
    }

    @Override
    public final void run() {
        File thumbFile = new File(this.thumbPath);
        // An existing thumbnail file is reused as it is, even if the source has changed since.
        if (!thumbFile.exists()) {
            PreviewImageLoader.markLoading();
            PreviewImageLoader.resizeJpeg(this.sourcePath, 160, this.thumbPath, 120, 0);
        }

        // If decoding fails, nothing is cached and the listener is not told.
        Bitmap thumbnail = BitmapFactory.decodeFile(this.thumbPath);
        if (thumbnail != null) {
            BitmapCache thumbnailCache = imageModel.thumbnailCache;
            // With no cache, the listener is skipped too, even though the bitmap was decoded.
            if (thumbnailCache != null) {
                Integer itemId = this.item.getEffectiveId();
                thumbnailCache.cache.put(itemId, thumbnail);
                ImageManager.ImageListener listener = imageModel.imageListener;
                if (listener != null) {
                    this.item.rank = 1;
                    listener.setThumbnail(this.item, thumbnail);
                }
            }
        }
    }
}
