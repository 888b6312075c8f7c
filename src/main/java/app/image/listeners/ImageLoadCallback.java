/*
 * Finishes a reload once pending downloads have been cancelled. On result code 0, it sorts the
 * shared image list low to high if a camera is present, shows the download view with that list,
 * hides the cache view's keyboard if that view exists, and clears busy. Any other code goes to the
 * activity's endProcessing.
 */
package app.image.listeners;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItemDatabase;
import com.fenrovex.eos.ResultCode;

import java.util.Collections;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;

public final class ImageLoadCallback implements EOSCamera.ErrorCallback {
    public final CCImageActivity callerRef;

    public ImageLoadCallback(CCImageActivity callerRef) {
        this.callerRef = callerRef;
    }

    @Override
    public final void onResult(ResultCode result) {
        if (result.code == 0) {
            ImageManager manager = ImageManager.instance;
            EOSCamera camera = EOSCore.INSTANCE.camera;

            if (camera != null) {
                // sortList reorders the manager's own list in place, so assigning it back stores
                // the same list.
                List<CameraItem> images = manager.images;
                camera.getDatabase().sortList(EOSItemDatabase.SortOrder.EOS_ORDER_LOW_TO_HIGH, images);
                manager.images = images;
            }

            this.callerRef.showDownloadView(manager.images);

            if (this.callerRef.cacheView != null) {
                this.callerRef.cacheView.dismissKeyboard();
            }

            // Cleared only on success; on failure the busy value set by ReloadImagesRunnable is
            // left for endProcessing to deal with.
            this.callerRef.busy = false;
        } else {
            this.callerRef.endProcessing();
        }
    }
}
