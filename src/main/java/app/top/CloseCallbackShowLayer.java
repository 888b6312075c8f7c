/*
 * When the auto-transfer view reports closing, its removal is posted to the UI thread; if the
 * activity no longer holds that view, nothing happens.
 */
package app.top;

import app.transfer.DownloadSendStateView;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 * Close callback for the auto-transfer view.
 */
public final class CloseCallbackShowLayer implements DownloadSendStateView.CloseCallback {
    public final CCTopActivity activity;

    public CloseCallbackShowLayer(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClose() {
        if (this.activity.autoTransferView != null) {
            this.activity.runOnUiThread(new RemoveLayerRunnable(this.activity));
        }
    }
}
