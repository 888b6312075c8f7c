/*
 * Opens a full-size transfer-state view over the top layout and starts a FilterUpdateTask for it
 * on a new thread. Nothing happens when such a view already exists or when closeSubViews returns
 * false. The view gets CloseCallbackShowLayerSecond, so closing it leads to
 * RemoveLayerSecondRunnable.
 */
package app.top;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.ralmeza.FilterUpdateTask;
import app.ralmeza.TransferStateView;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class ShowRalmeZaViewRunnable implements Runnable {
    public final CCTopActivity activity;
    public final boolean showConfirmDialog;

    public ShowRalmeZaViewRunnable(CCTopActivity activity, boolean showConfirmDialog) {
        this.activity = activity;
        this.showConfirmDialog = showConfirmDialog;
    }

    @Override
    public final void run() {
        if (this.activity.transferStateView == null) {
            RelativeLayout uiLayout = this.activity.findViewById(R.id.cc_top_layout);
            View focused = uiLayout.getFocusedChild();
            // transferStateView is null at this point, so this test passes for any focused child
            // and also when nothing has focus.
            if (focused != this.activity.transferStateView || focused == null) {
                if (this.activity.closeSubViews()) {
                    this.activity.transferStateView = new TransferStateView(this.activity);
                    this.activity.transferStateView.setActivity(this.activity);
                    // -1 is the ARGB int 0xFFFFFFFF, opaque white.
                    this.activity.transferStateView.setBackgroundColor(-1);
                    // -1 for width and height is MATCH_PARENT, so the view covers the whole
                    // layout.
                    uiLayout.addView(this.activity.transferStateView, new FrameLayout.LayoutParams(-1, -1));
                    this.activity.transferStateView.setCloseCallback(new CloseCallbackShowLayerSecond(this.activity));
                    // The thread is stored in worker on the view before it starts.
                    TransferStateView stateView = this.activity.transferStateView;
                    (stateView.worker = new Thread(new FilterUpdateTask(stateView, this.showConfirmDialog))).start();
                }
            }
        }
    }
}
