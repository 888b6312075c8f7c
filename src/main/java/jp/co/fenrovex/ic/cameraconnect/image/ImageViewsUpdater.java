package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

import jp.co.fenrovex.ic.mft.R;

/**
 * Runnable that shows either the operation view or the rating view, based on the view mode and the
 * activity's isSettingPending flag.
 */
public final class ImageViewsUpdater implements Runnable
{
    public final CCImageActivity activity;

    public ImageViewsUpdater(CCImageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        View operationView = this.activity.findViewById(R.id.image_operation_view);
        View ratingView = (CCImageRatingView)this.activity.findViewById(R.id.image_rating_view);
        // Returns without changes when either view is missing from the current layout.
        if ((operationView == null) || (ratingView == null)) {
            return;
        }
        ImageManager.ViewMode viewMode = ImageManager.instance.viewMode;
        // Preview sets isSettingPending, so the rating view stays visible if the next mode is
        // single.
        if (viewMode == ImageManager.ViewMode.VIEW_MODE_PREVIEW)
        {
            this.activity.isSettingPending = true;
            operationView.setVisibility(View.GONE);
            ratingView.setVisibility(View.VISIBLE);
        }
        else
        {
            // The flag survives only into single mode. Preview then single keeps the rating view;
            // preview then any other mode clears the flag and shows the operation view.
            if ((this.activity.isSettingPending) && (viewMode != ImageManager.ViewMode.VIEW_MODE_SINGLE)) {
                this.activity.isSettingPending = false;
            }
            // 8 is View.GONE and 0 is View.VISIBLE, so exactly one of the two views is visible.
            operationView.setVisibility(this.activity.isSettingPending ? 8 : 0);
            ratingView.setVisibility(this.activity.isSettingPending ? 0 : 8);
        }
    }
}
