/*
 * Sets the image toolbar title from the view mode's ordinal. Ordinal 0 shows a selection label
 * plus the list size, unless selectMode is 1. Ordinal 1 shows position/total, and ordinal 4 shows
 * the position within the group selection. Ordinal 5 shows the preview label, and ordinal 6 shows
 * the image list label with supported and listed counts. Every other case clears the title.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.CameraItem;

import java.util.List;

import jp.co.fenrovex.ic.mft.R;

public final class ToolbarTitleUpdater implements Runnable {
    public final CCImageActivity activity;


    public ToolbarTitleUpdater(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Starts empty, so any branch that sets nothing blanks the title instead of keeping the
        // old one.
        String title = "";
        TextView titleView = (TextView) activity.findViewById(R.id.image_toolbar_title);
        ImageManager manager = ImageManager.instance;
        // Branches depend on enum ordinals, so reordering the ViewMode constants changes which
        // title each mode gets.
        switch (manager.viewMode.ordinal()) {
            case 0:
                if (manager.selectMode != 1) {
                    int imgCount = manager.getListSize();
                    title = activity.getResources().getString(R.string.str_image_select_number) + imgCount;
                } else {
                    title = "";
                }
                break;
            case 1:
                int totalImages = manager.imageCount;
                CameraItem current = manager.previewImage;
                int pos = 0;
                if (current != null) {
                    pos = manager.getImageNumber(current);
                }

                // getImageNumber results of zero or less mean the image has no position, and the
                // title is blanked.
                if (pos > 0) {
                    title = pos + "/" + totalImages;
                } else {
                    title = "";
                }
                break;
            case 4:
                CameraItem eosCameraItem = manager.previewImage;
                if (eosCameraItem != null && manager.groupSelection.items.indexOf(eosCameraItem) >= 0) {
                    List items = manager.groupSelection.items;
                    int total = items.size();
                    // indexOf is zero-based, so the third of ten items shows "3/10".
                    int curPos = items.indexOf(eosCameraItem) + 1;
                    title = curPos + "/" + total;
                } else {
                    title = "";
                }
                break;
            case 2:
            case 3:
                break;
            case 5:
                title = activity.getResources().getString(R.string.str_image_preview);
                break;
            case 6:
                EOSCamera camera = EOSCore.INSTANCE.camera;
                // When connected, the title has the form label, space, supported/listed, for
                // example "label 4/12". Otherwise it shows only the supported count in
                // parentheses.
                if (camera != null && camera.connected) {
                    String selCountSrt = activity.getResources()
                            .getString(R.string.str_image_select_image_list);
                    int supportedCount = ImageManager.countSupportedImages();
                    int listSize = manager.getListSize();
                    title = selCountSrt + " " + supportedCount + "/" + listSize;
                } else {
                    title = activity.getResources().getString(R.string.str_image_select_image_list) + " ("
                            + ImageManager.countSupportedImages() + ")";
                }
                break;
            default:
                break;
        }
        titleView.setText(title);
    }
}
