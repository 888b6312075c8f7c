/*
 * Runs when the RalmeZa filter view closes. It unlocks image sorting and posts the view's removal
 * to the UI thread. If auto transfer was requested and the camera is connected, it then opens the
 * transfer-state view or reports a missing card.
 */
package app.top;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.ralmeza.RalmeZaView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class RalmeZaCallback implements RalmeZaView.FilterCloseCallback {
    public final CCTopActivity activity;

    public RalmeZaCallback(CCTopActivity activity) {
        this.activity = activity;
    }

    public final void onRalmeZaClosed(boolean autoTransfer, boolean showConfirmDialog) {
        // Sorting is unlocked first, so it stays unlocked even when no transfer follows.
        ImageManager.instance.sortLocked = Boolean.FALSE;
        if (this.activity.ralmeZaView != null) {
            this.activity.runOnUiThread(new RemoveRalmeZaViewRunnable(this.activity));
        }
        if (autoTransfer) {
            EOSCamera camera = EOSCore.instance.camera;
            // With no camera, or a disconnected one, auto transfer is silently skipped.
            if (camera != null && camera.connected) {
                // When hasWritableVolume is false, the no-card message is shown instead of the
                // transfer view.
                if (!camera.hasWritableVolume()) {
                    this.activity.showMessage(R.string.str_common_no_card);
                } else {
                    // showConfirmDialog travels on through ShowRalmeZaViewRunnable into
                    // FilterUpdateTask.
                    this.activity.runOnUiThread(new ShowRalmeZaViewRunnable(this.activity, showConfirmDialog));
                }
            }
        }
    }
}
