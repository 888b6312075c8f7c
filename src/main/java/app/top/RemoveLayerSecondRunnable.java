/*
 * Detaches the transfer-state view when it is the last child of the top layout, clearing its close
 * callback first, then nulls the activity's reference and refreshes the views.
 */
package app.top;

import android.widget.RelativeLayout;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class RemoveLayerSecondRunnable implements Runnable {
    public final CCTopActivity activity;

    public RemoveLayerSecondRunnable(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RelativeLayout uiLayout = this.activity.findViewById(R.id.cc_top_layout);
        if (uiLayout.getChildAt(uiLayout.getChildCount() - 1) == this.activity.transferStateView) {
            this.activity.transferStateView.setCloseCallback(null);
            uiLayout.removeView(this.activity.transferStateView);
        }
        // Clearing this lets ShowRalmeZaViewRunnable build a new transfer-state view, since it
        // builds one only when this field is null.
        this.activity.transferStateView = null;
        this.activity.updateViews();
    }
}
