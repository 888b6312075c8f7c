/*
 * Worker loop that takes items from imageModel.pendingLoads one at a time and decodes each one's
 * bitmap, corrected for orientation. Each bitmap goes into the thumbnail cache under the item's
 * effective id and then to the image listener, with the item's rank set to 1. Decoding runs
 * outside the list lock, so other threads can keep adding items meanwhile.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.graphics.Bitmap;

import com.fenrovex.eos.CameraItem;

import app.dialog2.PreviewImageLoader;
import app.image.listeners.BitmapCache;

public final class ThumbnailLoader implements Runnable {
    public final ImageManager imageModel;
    
    public ThumbnailLoader(ImageManager imageModel) {
        this.imageModel = imageModel;
    }

    @Override
    public final void run() {
        boolean running = true;

        while(running) {
            CameraItem item = null;
            synchronized(imageModel.pendingLoads) {
                if (!imageModel.pendingLoads.isEmpty()) {
                    item = imageModel.pendingLoads.remove(0);
                }
            }
            if (item != null) {
                PreviewImageLoader.markLoading();
                Bitmap thumbnail = PreviewImageLoader.decodeOrientedBitmap(item);

                if (thumbnail != null) {
                    BitmapCache thumbnailCache = imageModel.thumbnailCache;
                    if (thumbnailCache != null) {
                        Integer itemId = item.getEffectiveId();
                        thumbnailCache.cache.put(itemId, thumbnail);
                        ImageManager.ImageListener listener = imageModel.imageListener;
                        if (listener != null) {
                            item.rank = 1;
                            listener.setThumbnail(item, thumbnail);
                        }
                    }
                }
            }

            // Clearing loaderRunning stops the loop after the current item, leaving any remaining
            // items in pendingLoads.
            if (imageModel.loaderRunning) {
                synchronized(imageModel.pendingLoads) {
                    running = !imageModel.pendingLoads.isEmpty();
                }
            } else {
                running = false;
            }
        }
    }
}
