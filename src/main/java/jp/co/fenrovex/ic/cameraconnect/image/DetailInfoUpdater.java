/*
 * Runnable that shows or hides the detail-info panel and its icon row for the current preview
 * image, based on ImageManager's view mode. Single and preview modes show the panel whenever a
 * preview item exists. Single-in-group mode shows it only when a stored preference allows it.
 * Every other mode removes the panel from the layout.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.SharedPreferences;
import android.view.View;

import app.dialog2.AppSettings;

import com.fenrovex.eos.CameraItem;

import jp.co.fenrovex.ic.cameraconnect.image.ImageManager.ViewMode;
import jp.co.fenrovex.ic.mft.R;

public final class DetailInfoUpdater implements Runnable {
    public final CCImageActivity activity;

    public DetailInfoUpdater(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        CCImageDetailInfoView detailInfoView = (CCImageDetailInfoView) activity.findViewById(R.id.image_detail_info_view);
        View iconLayout = activity.findViewById(R.id.image_detail_icon_layout);

        ImageManager imageManager = ImageManager.instance;
        CameraItem previewItem = imageManager.previewImage;
        ViewMode viewMode = ImageManager.instance.viewMode;

        // With no preview item nothing changes here, so the panel keeps whatever visibility it had
        // before.
        if (viewMode == ViewMode.VIEW_MODE_SINGLE
                || viewMode == ViewMode.VIEW_MODE_PREVIEW) {
            if (previewItem != null) {
                detailInfoView.setVisibility(View.VISIBLE);
                detailInfoView.setItem(previewItem);
                iconLayout.setVisibility(View.VISIBLE);
            }
        } else if (viewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
            boolean showDetailInfo = false;
            if (previewItem != null) {
                AppSettings settings = AppSettings.INSTANCE;
                SharedPreferences prefs = settings.prefs;
                // Missing preferences count as false, so the panel stays hidden.
                if (prefs != null) {
                    showDetailInfo = prefs.getBoolean("IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE", false);
                }

                if (showDetailInfo) {
                    detailInfoView.setVisibility(View.VISIBLE);
                    detailInfoView.setItem(previewItem);
                    iconLayout.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the panel's space in the layout, unlike the GONE used for
                    // other modes; the icon row is left as it was.
                    detailInfoView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            detailInfoView.setVisibility(View.GONE);
        }
    }
}
