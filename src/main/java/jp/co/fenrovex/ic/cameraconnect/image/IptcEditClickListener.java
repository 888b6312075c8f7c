/*
 * Click handler for the IPTC edit control. It first checks whether the message queue is empty,
 * then logs an analytics event and opens a cache overlay: mode 4 in the multi view and mode 3 in
 * the single view.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

import analytics.Analytics;
import app.dialog.MessageManager;

public final class IptcEditClickListener implements View.OnClickListener {
    public final CCImageActivity activity;

    public IptcEditClickListener(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // While messages are still queued, the click is dropped entirely, including the analytics
        // event.
        if (MessageManager.getInstance().isQueueNotEmpty()) {
            return;
        }
        Analytics.instance.logEvent("mft_image_iptc_edit_view");
        ImageManager.ViewMode viewMode = ImageManager.instance.viewMode;
        if (viewMode == ImageManager.ViewMode.VIEW_MODE_MULTI) {
            // Any view mode other than multi or single logs the event but opens no overlay.
            CCImageActivity.showCacheOverlay(this.activity, 4);
        } else if (viewMode == ImageManager.ViewMode.VIEW_MODE_SINGLE) {
            CCImageActivity.showCacheOverlay(this.activity, 3);
        }
    }
}
