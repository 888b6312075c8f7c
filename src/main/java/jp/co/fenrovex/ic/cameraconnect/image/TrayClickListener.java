/*
 * Click handler for the tray control. If the message queue is empty, it runs the activity's back
 * action and then logs a tray or select transition event, chosen by the view mode.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

import analytics.Analytics;
import app.dialog.MessageManager;

public final class TrayClickListener implements View.OnClickListener {
    public final CCImageActivity activity;

    public TrayClickListener(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (MessageManager.getInstance().isQueueNotEmpty()) {
            return;
        }
        // The view mode is read after the back action, so the event reflects the mode that the
        // back action leaves in place.
        CCImageActivity.handleBackAction(this.activity);
        Analytics analytics = Analytics.instance;
        ImageManager.ViewMode viewMode = ImageManager.instance.viewMode;
        // Events are logged only when analytics is enabled.
        if (analytics.enabled) {
            if (viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY) {
                analytics.tracker.logEvent(null, "mft_image_tray_trans");
            } else {
                analytics.tracker.logEvent(null, "mft_image_select_trans");
            }
        }
    }
}
