/*
 * Starts sending a batch of camera items for a SendStateView. It resets the counters, locks the
 * connected camera if it is not yet locked, records the batch size for analytics, and passes the
 * items to sendFile in order, stopping at the first refusal. If transfer_count_sum is still 0 at
 * the end, the camera locks are cleared again.
 */
package app.transfer;

import analytics.Analytics;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;

public final class PostSendRunnable implements Runnable {
    public final SendStateView owner;
    public final List results;

    public PostSendRunnable(SendStateView owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.resetCounts();
        EOSCamera camera = EOSCore.instance.camera;
        // The lock is taken only when lockCount is 0, so it is not stacked on an existing lock.
        if (camera != null && camera.connected && camera.lockCount == 0) {
            camera.lock(true);
        }
        Analytics analytics = Analytics.instance;
        // entry_count is set only outside single view mode.
        if (this.results != null && ImageManager.ViewMode.VIEW_MODE_SINGLE != ImageManager.instance.viewMode) {
            analytics.entry_count = this.results.size();
        }
        Iterator it = this.results.iterator();
        while (it.hasNext()) {
            CameraItem item = (CameraItem) it.next();
            // A false return stops the loop and leaves the remaining items unsent.
            if (!this.owner.sendFile(item, Boolean.TRUE)) {
                break;
            }
        }
        if (this.owner.transfer_count_sum == 0) {
            this.owner.clearCameraLocks();
        }
    }
}
