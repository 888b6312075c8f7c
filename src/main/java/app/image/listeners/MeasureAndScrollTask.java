/*
 * Scrolls the image grid to a position. The offset is the header's measured height plus half the
 * vertical spacing when a header exists, and zero otherwise.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageGridView;

public final class MeasureAndScrollTask implements Runnable {
    public final ImageGridView target;
    public final int position;

    public MeasureAndScrollTask(ImageGridView target, int position) {
        this.target = target;
        this.position = position;
    }

    @Override
    public final void run() {
        int scrollOffset = 0;

        View headerView = target.headerView;
        if (headerView != null) {
            // getMeasuredHeight is 0 until the header has been measured. For example, height 120
            // plus a half-space of 8 gives an offset of 128.
            int headerHeight = headerView.getMeasuredHeight() + target.verticalHalfSpace;
            scrollOffset = headerHeight;
        }

        target.setScrollOffset(position, scrollOffset, true);
    }
}
