/*
 * Delivers a loaded bitmap to an image's pager page. It finds the item's index in ImageManager
 * and, if a view holder is laid out at that position and the pager has an adapter, binds the item
 * with the bitmap into that holder's image view.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.graphics.Bitmap;

import com.fenrovex.eos.CameraItem;

import app.dialog2.ZoomImageView;

public final class ThumbnailBitmapRunnable implements Runnable {
    public final ImagePagerView pagerView;
    public final CameraItem item;
    public final Bitmap bitmap;

    public ThumbnailBitmapRunnable(ImagePagerView pagerView, CameraItem item, Bitmap bitmap) {
        super();
        this.pagerView = pagerView;
        this.item = item;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        int position = ImageManager.instance.indexOfImage(item);
        // The holder is cast to ImageViewHolder, so the pager's holders must be of that type.
        ImagePagerView.ImageViewHolder holder = (ImagePagerView.ImageViewHolder) pagerView.findViewHolderForLayoutPosition(position);
        if (holder != null) {
            ImagePagerView.ImagePagerAdapter adapter = (ImagePagerView.ImagePagerAdapter) pagerView.getAdapter();
            if (adapter != null) {
                ZoomImageView zoomImageView = holder.imageView;
                adapter.bindImage(item, bitmap, zoomImageView);
            }
        }
    }
}
