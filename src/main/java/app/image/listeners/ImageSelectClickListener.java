/*
 * Toggles the checked state of the current preview image through ImageManager, then refreshes the
 * activity's UI.
 */
package app.image.listeners;

import android.view.View;

import com.fenrovex.eos.CameraItem;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;

public final class ImageSelectClickListener implements View.OnClickListener {

    public final CCImageActivity activity;

    public ImageSelectClickListener(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ImageManager imageManager = ImageManager.instance;
        CameraItem image = imageManager.previewImage;
        boolean isChecked = false;

        // In mode 2 the manager's containsImage decides, and in mode 3 checkedImages is read
        // directly. Any other mode treats the image as unchecked, so a click there always marks it
        // checked.
        switch (imageManager.selectMode) {
            case 2:
                isChecked = imageManager.containsImage(image);
                break;

            case 3:
                isChecked = imageManager.checkedImages.contains(image);
                break;

            default:
                break;
        }

        // 選択状態の切り替え
        imageManager.updateChecked(image, !isChecked);
        this.activity.refreshUi();
    }
}
