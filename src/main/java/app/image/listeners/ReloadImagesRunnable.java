/*
 * Refreshes the image list in one of two ways, chosen by the shared manager's view mode. In
 * select-tray mode it sorts the current list low to high when a camera exists and shows the
 * download view at once. In any other mode, with a connected camera, it marks the activity busy,
 * turns loading off and cancels downloads. ImageLoadCallback then sorts and shows the list once
 * the cancel reports back.
 */
package app.image.listeners;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItemDatabase;

import java.util.Collections;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;

public final class ReloadImagesRunnable implements Runnable {
    public final CCImageActivity callerRef;

    public ReloadImagesRunnable(CCImageActivity callerRef) {
        this.callerRef = callerRef;
    }

    @Override
    public final void run() {
        ImageManager manager = ImageManager.instance;

        if (manager.viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY) {
            EOSCamera camera = EOSCore.INSTANCE.camera;

            if (camera != null) {
                List<CameraItem> images = manager.images;
                camera.getDatabase().sortList(EOSItemDatabase.SortOrder.EOS_ORDER_LOW_TO_HIGH, images);
                manager.images = images;
            }

            // Reached even with no camera, in which case the list is shown unsorted.
            this.callerRef.showDownloadView(manager.images);

            this.callerRef.busy = false;
        } else {
            EOSCamera camera = EOSCore.INSTANCE.camera;

            // In the other modes, with no camera or a disconnected one, nothing happens and busy
            // keeps its value.
            if (camera != null && camera.connected) {
                // Set before thumbnail downloads are cancelled. ImageLoadCallback clears it only
                // on success.
                this.callerRef.busy = true;

                // Loading is switched off before the cancel. Nothing here switches it back on.
                manager.loadingEnabled = false;
                camera.cancelDownloads(2, false, new ImageLoadCallback(this.callerRef));
            }
        }
    }
}
