/*
 * Refreshes the image detail screen's check button and its upload, edit, camera-audio and
 * smartphone-audio icons from the shared ImageManager state. Outside the single, single-in-group
 * and preview view modes, the button and all four icons are hidden. Inside those modes each one is
 * shown or hidden by testing the preview image with matchesImageType, and an icon's drawable is
 * set whenever it is shown. When the preview image is null, nothing is changed.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;
import android.widget.ImageView;

import com.fenrovex.eos.CameraItem;

import jp.co.fenrovex.ic.mft.R;

public final class DetailIconsUpdateRunnable implements Runnable {
    public final CCImageActivity activity;

    public DetailIconsUpdateRunnable(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 子要素を取得
        ImageView imgUploadIconView = (ImageView) activity
                .findViewById(R.id.image_detail_upload_icon_view);
        ImageView imgEditIconView = (ImageView) activity
                .findViewById(R.id.image_detail_edit_icon_view);
        ImageView imgRecCamIconView = (ImageView) activity
                .findViewById(R.id.image_detail_record_camera_icon_view);
        ImageView imgRecSmartphoneIconView = (ImageView) activity
                .findViewById(R.id.image_detail_record_smartphone_icon_view);

        // The view mode and preview image are read once per run from the shared instance.
        ImageManager manager = ImageManager.instance;
        ImageManager.ViewMode viewMode = manager.viewMode;
        if (viewMode != ImageManager.ViewMode.VIEW_MODE_SINGLE && viewMode != ImageManager.ViewMode.VIEW_MODE_SINGLE_IN_GROUP
                && viewMode != ImageManager.ViewMode.VIEW_MODE_PREVIEW) {
            // checkボタンは無効化に
            activity.detailCheckBtn.setVisibility(View.INVISIBLE);
            // 画像アイコンも非表示に
            imgUploadIconView.setVisibility(View.INVISIBLE);
            imgEditIconView.setVisibility(View.INVISIBLE);
            imgRecCamIconView.setVisibility(View.INVISIBLE);
            imgRecSmartphoneIconView.setVisibility(View.INVISIBLE);
        } else {
            final CameraItem previewImage = manager.previewImage;
            if (previewImage != null) {
                // Check-on is tested first, so an image matching both types shows a selected
                // button; an image matching neither hides the button.
                if (manager.matchesImageType(previewImage, ImageManager.ImageType.IMAGE_TYPE_CHECK_ON)) {
                    activity.detailCheckBtn.setSelected(true);
                    activity.detailCheckBtn.setVisibility(View.VISIBLE);
                } else if (manager.matchesImageType(previewImage, ImageManager.ImageType.IMAGE_TYPE_CHECK_OFF)) {
                    activity.detailCheckBtn.setSelected(false);
                    activity.detailCheckBtn.setVisibility(View.VISIBLE);
                } else {
                    activity.detailCheckBtn.setVisibility(View.INVISIBLE);
                }
                // The indicators below are tested independently, so an image can show the upload
                // icon and both audio icons at once.
                if (manager.matchesImageType(previewImage, ImageManager.ImageType.IMAGE_TYPE_UPLOAD)) {
                    imgUploadIconView.setImageResource(R.drawable.image_property_uploaded);
                    imgUploadIconView.setVisibility(View.VISIBLE);
                } else {
                    imgUploadIconView.setVisibility(View.INVISIBLE);
                }
                // 音声
                if (manager.matchesImageType(previewImage, ImageManager.ImageType.IMAGE_TYPE_AUDIO_IN_CAMERA)) {
                    imgRecCamIconView.setImageResource(R.drawable.image_property_record_camera);
                    imgRecCamIconView.setVisibility(View.VISIBLE);
                } else {
                    imgRecCamIconView.setVisibility(View.INVISIBLE);
                }
                if (manager.matchesImageType(previewImage, ImageManager.ImageType.IMAGE_TYPE_AUDIO_IN_SMARTPHONE)) {
                    imgRecSmartphoneIconView.setImageResource(R.drawable.image_property_record_smartphone);
                    imgRecSmartphoneIconView.setVisibility(View.VISIBLE);
                } else {
                    imgRecSmartphoneIconView.setVisibility(View.INVISIBLE);
                }
                // In preview mode the edit icon is left untouched, keeping whatever visibility it
                // had before this run.
                if (viewMode != ImageManager.ViewMode.VIEW_MODE_PREVIEW) {
                    if (manager.matchesImageType(previewImage, ImageManager.ImageType.IMAGE_TYPE_EDIT)) {
                        imgEditIconView.setImageResource(R.drawable.image_property_edit);
                        imgEditIconView.setVisibility(View.VISIBLE);
                    } else {
                        imgEditIconView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        return;
    }
}
