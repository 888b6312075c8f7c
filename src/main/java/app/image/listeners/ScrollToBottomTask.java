/*
 * Smoothly scrolls the resize view's scroll container until the bottom of its last child, plus
 * bottom padding, lines up with the bottom of the viewport.
 */
package app.image.listeners;

import android.view.View;
import android.view.ViewGroup;

import jp.co.fenrovex.ic.cameraconnect.image.ResizeView;

public final class ScrollToBottomTask implements Runnable {
    public final ResizeView activity;

    public ScrollToBottomTask(ResizeView activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ViewGroup scrollView = activity.scrollView;
        // Expects the container to have at least one child.
        View lastChild = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int scrollViewBottom = lastChild.getBottom() + scrollView.getPaddingBottom();
        int currentScroll = scrollView.getScrollY();
        int scrollHeight = scrollView.getHeight();
        // The distance still to go: for example, content bottom 1500, scrollY 200 and height 1000
        // give 300; a negative result scrolls up.
        int scrollAmount = scrollViewBottom - (currentScroll + scrollHeight);

        activity.scrollView.smoothScrollBy(0, scrollAmount);
    }
}
