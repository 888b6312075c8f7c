/*
 * Handles a tap on the detail-info button, and what it does depends on the image manager's current
 * view mode. In single-image modes it flips a stored boolean preference and posts a detail-info
 * refresh to the UI thread. In multi, select-tray and group modes it stops when the activity's
 * removeOverlay returns true. Otherwise it adds a cell-type picker as the activity's overlay, just
 * above the operation bar.
 */
package app.image.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.dialog2.AppSettings;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.DetailInfoUpdater;
import jp.co.fenrovex.ic.cameraconnect.image.ImageCellTypeSetView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.mft.R;

public final class DetailInfoClickListener implements View.OnClickListener {
    public final CCImageActivity activity;

    public DetailInfoClickListener(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.getClass();

        ImageManager.ViewMode viewMode = ImageManager.instance.viewMode;

        boolean isMultiMode = viewMode == ImageManager.ViewMode.VIEW_MODE_MULTI ||
                             viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY ||
                             viewMode == ImageManager.ViewMode.VIEW_MODE_GROUP;

        if (!isMultiMode) {
            // Toggle the detail info setting
            AppSettings settings = AppSettings.INSTANCE;
            // Without prefs the current value counts as false, so the first toggle stores true.
            boolean currentValue = false;

            if (settings.prefs != null) {
                currentValue = settings.prefs.getBoolean("IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE", false);
            }

            boolean newValue = !currentValue;

            // Without an editor the flipped value is not saved, but the refresh below still runs.
            if (settings.editor != null) {
                settings.editor.putBoolean("IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE", newValue);
                settings.editor.commit();
            }

            activity.runOnUiThread(new DetailInfoUpdater(activity));
            return;
        }

        if (activity.removeOverlay()) {
            return;
        }

        ViewGroup imageViewLayout = (ViewGroup) activity.findViewById(R.id.image_view_layout);
        // Without this layout no picker is built, and overlayView keeps its previous value.
        if (imageViewLayout == null) {
            return;
        }

        ImageCellTypeSetView cellTypeSetView = new ImageCellTypeSetView(activity, activity);
        // Stored on the activity before it is added, so the activity holds a reference to the
        // current overlay.
        activity.overlayView = cellTypeSetView;

        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Rule 2 is RelativeLayout.ABOVE, which puts the picker's bottom on the operation bar's
        // top; with WRAP_CONTENT height it sits directly above that bar.
        layoutParams.addRule(2, R.id.image_operation_layout);
        imageViewLayout.addView(cellTypeSetView, layoutParams);
    }
}
