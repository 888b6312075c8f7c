/*
 * The auto-transfer view is detached only when it is the last child of the top layout. If the
 * camera is absent or disconnected, the scene manager then updates its connection state before the
 * views refresh.
 */
package app.top;

import android.widget.RelativeLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.app.AppSceneManager;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

/**
 * Removes the auto-transfer view and refreshes the top screen.
 */
public final class RemoveLayerRunnable implements Runnable {
    public final CCTopActivity activity;

    public RemoveLayerRunnable(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RelativeLayout uiLayout = this.activity.findViewById(R.id.cc_top_layout);
        if (uiLayout.getChildAt(uiLayout.getChildCount() - 1) == this.activity.autoTransferView && this.activity.autoTransferView != null) {
            this.activity.autoTransferView.setCloseCallback(null);
            uiLayout.removeView(this.activity.autoTransferView);
        }
        // The field is cleared whether or not the view was removed, so later onClose calls in
        // CloseCallbackShowLayer post nothing.
        this.activity.autoTransferView = null;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            AppSceneManager.instance.updateCameraConnection();
        }
        this.activity.updateViews();
    }
}
