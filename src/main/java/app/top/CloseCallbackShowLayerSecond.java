/*
 * When the transfer-state view reports closing, RemoveLayerSecondRunnable is posted to the UI
 * thread, but only while the activity still holds such a view.
 */
package app.top;

import app.transfer.DownloadSendStateView;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class CloseCallbackShowLayerSecond implements DownloadSendStateView.CloseCallback {
    public final CCTopActivity activity;

    public CloseCallbackShowLayerSecond(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClose() {
        if (this.activity.transferStateView != null) {
            this.activity.runOnUiThread(new RemoveLayerSecondRunnable(this.activity));
        }
    }
}
