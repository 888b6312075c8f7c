/*
 * Toggles the rating panel on the image screen. Opening needs a preview image and a true result
 * from handleTransferError. Closing always goes through. Every toggle logs an analytics event and
 * refreshes the activity's buttons.
 */
package app.image.listeners;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import analytics.Analytics;
import com.fenrovex.eos.CameraItem;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.mft.R;

public final class RatingClickListener implements View.OnClickListener {
    public final CCImageActivity activity;

    public RatingClickListener(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The check applies only when opening; a tap while pending closes the panel without
        // checking again.
        if (!activity.isSettingPending) {
            CameraItem previewImage = ImageManager.instance.previewImage;
            if (previewImage == null ||
                !CCImageActivity.handleTransferError(activity, previewImage)) {
                return;
            }
        }

        activity.isSettingPending = !activity.isSettingPending;

        // Only opening slides the rating view in from the bottom; closing has no animation here.
        if (activity.isSettingPending) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.cc_slide_in_bottom);
            View ratingView = activity.ratingView;
            activity.getClass();
            ratingView.startAnimation(animation);
        }

        // Track analytics event
        Analytics.instance.logEvent("mft_image_edit_rating");

        // Runs after the flag flips, on both opening and closing.
        activity.updateButtons();
    }
}
