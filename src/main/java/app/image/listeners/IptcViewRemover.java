/*
 * Detaches the activity's cached IPTC setting view on the UI thread and clears the activity's
 * reference to it.
 */
package app.image.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.mft.R;

public final class IptcViewRemover implements Runnable {

    public final CCImageActivity activity;

    public IptcViewRemover(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CCImageActivity current = this.activity;
        ViewGroup group = (FrameLayout) current.findViewById(R.id.image_top_view);

        int count = group.getChildCount();
        View top = group.getChildAt(count - 1);

        // The view is removed only if it is the topmost child, but the callback and the cache are
        // cleared either way. cacheView must be non-null when this runs.
        if (top == current.cacheView) {
            group.removeView(current.cacheView);
        }
        current.cacheView.setIptcSettingViewCloseCallback(null);
        current.cacheView = null;
    }
}
