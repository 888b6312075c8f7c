/*
 * Rebinds one image's pager page without a bitmap. It looks up the item's index in ImageManager
 * and, if the item is listed and its page is currently laid out, passes the page's ZoomImageView
 * to the adapter's bindImage; otherwise it does nothing.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.eos.CameraItem;

import app.dialog2.ZoomImageView;

public final class ItemRefreshRunnable implements Runnable {
    public final ImagePagerView pagerView;
    public final CameraItem item;

    public ItemRefreshRunnable(ImagePagerView pagerView, CameraItem item) {
        super();
        this.pagerView = pagerView;
        this.item = item;
    }

    @Override
    public void run() {
        int position = ImageManager.instance.indexOfImage(item);
        if (position >= 0) {
            RecyclerView.ViewHolder holder = pagerView.findViewHolderForLayoutPosition(position);
            if (holder != null) {
                ZoomImageView zoomImageView = (ZoomImageView) holder.itemView;
                pagerView.pagerAdapter.bindImage(item, null, zoomImageView);
            }
        }
    }
}
