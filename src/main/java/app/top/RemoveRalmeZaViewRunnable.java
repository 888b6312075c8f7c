/*
 * Removes the RalmeZa view from the top layout only when it is the last child. Its close callback
 * and the activity's reference are always cleared before the views refresh.
 */
package app.top;

import android.widget.RelativeLayout;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class RemoveRalmeZaViewRunnable implements Runnable {
    public final CCTopActivity activity;

    public RemoveRalmeZaViewRunnable(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RelativeLayout uiLayout = this.activity.findViewById(R.id.cc_top_layout);
        if (uiLayout.getChildAt(uiLayout.getChildCount() - 1) == this.activity.ralmeZaView) {
            uiLayout.removeView(this.activity.ralmeZaView);
        }
        this.activity.ralmeZaView.setRalmeZaViewCloseCallback(null);
        this.activity.ralmeZaView = null;
        this.activity.updateViews();
    }
}
