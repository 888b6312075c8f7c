/*
 * Shows or hides the image toolbar's setting, select, back and close buttons and the server
 * setting area, according to the view mode's ordinal. Each mode fully sets all five views, except
 * ordinal 3, which changes nothing. Ordinals 0, 1, 5 and 6 also hide the test image view.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

import jp.co.fenrovex.ic.mft.R;

public final class ToolbarVisibilityUpdater implements Runnable {
    public final CCImageActivity activity;

    public ToolbarVisibilityUpdater(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Stays true unless ordinal 0 finds items, so the setting button is enabled only while the
        // list is empty.
        boolean emptyList = true;
        ImageManager manager = ImageManager.instance;
        switch (manager.viewMode.ordinal()) {
            case 0 -> {
                // The two selectMode branches differ only in whether the select button is shown.
                if (manager.selectMode == 1) {
                    activity.settingBtn.setVisibility(View.VISIBLE);
                    activity.selectBtn.setVisibility(View.VISIBLE);
                    activity.backBtn.setVisibility(View.VISIBLE);
                    activity.closeBtn.setVisibility(View.GONE);
                    activity.serverSettingArea.setVisibility(View.VISIBLE);
                } else {
                    activity.settingBtn.setVisibility(View.VISIBLE);
                    activity.selectBtn.setVisibility(View.GONE);
                    activity.backBtn.setVisibility(View.VISIBLE);
                    activity.closeBtn.setVisibility(View.GONE);
                    activity.serverSettingArea.setVisibility(View.VISIBLE);
                }

                if (manager.getListSize() > 0) {
                    emptyList = false;
                }

                activity.settingBtn.setEnabled(emptyList);
                View testImageView = activity.findViewById(R.id.image_toolbar_test_image_view);
                testImageView.setVisibility(View.GONE);
            }
            case 1, 5 -> {
                activity.settingBtn.setVisibility(View.GONE);
                activity.selectBtn.setVisibility(View.GONE);
                activity.backBtn.setVisibility(View.VISIBLE);
                activity.closeBtn.setVisibility(View.GONE);
                activity.serverSettingArea.setVisibility(View.GONE);
                View testImageView = activity.findViewById(R.id.image_toolbar_test_image_view);
                testImageView.setVisibility(View.GONE);
            }
            // Unlike the other handled modes, this one leaves the test image view's visibility as
            // it was.
            case 2, 4 -> {
                activity.settingBtn.setVisibility(View.GONE);
                activity.selectBtn.setVisibility(View.GONE);
                activity.backBtn.setVisibility(View.VISIBLE);
                activity.closeBtn.setVisibility(View.GONE);
                activity.serverSettingArea.setVisibility(View.VISIBLE);
            }
            case 6 -> {
                activity.settingBtn.setVisibility(View.GONE);
                activity.selectBtn.setVisibility(View.GONE);
                activity.backBtn.setVisibility(View.GONE);
                activity.closeBtn.setVisibility(View.VISIBLE);
                activity.serverSettingArea.setVisibility(View.VISIBLE);
                View testImageView = activity.findViewById(R.id.image_toolbar_test_image_view);
                testImageView.setVisibility(View.GONE);
            }
            // Ordinal 3 leaves the whole toolbar as the previous mode set it.
            case 3 -> {

            }
        }
    }
}
