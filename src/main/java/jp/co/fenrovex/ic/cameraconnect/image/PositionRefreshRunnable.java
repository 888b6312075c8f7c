/*
 * Rebinds the pager page at a fixed position without a bitmap; a negative position, or a page that
 * is not currently laid out, is skipped.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.eos.CameraItem;

import app.dialog2.ZoomImageView;

public final class PositionRefreshRunnable implements Runnable {
    public final ImagePagerView pagerView;
    public final int position;

    public PositionRefreshRunnable(ImagePagerView pagerView, int position) {
        super();
        this.pagerView = pagerView;
        this.position = position;
    }

    @Override
    public void run() {
        if (position >= 0) {
            // ビューは生成済
            RecyclerView.ViewHolder holder = pagerView.findViewHolderForLayoutPosition(position);
            if (holder != null) {
                // The item is looked up when the runnable runs, not when it is built, so it is
                // whatever that position holds at that moment.
                CameraItem targetItem = ImageManager.instance.getSelectedImage(position);
                ZoomImageView zoomImageView = (ZoomImageView) holder.itemView;
                pagerView.pagerAdapter.bindImage(targetItem, null, zoomImageView);
            }
        }
    }
}
