/*
 * Detaches the IPTC setting view from the top layout, but only when it is the topmost child. Its
 * close callback and the activity's reference are cleared either way, and then the views refresh.
 */
package app.top;

import android.widget.RelativeLayout;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class RemoveIptcViewRunnable implements Runnable {
    public final CCTopActivity activity;

    public RemoveIptcViewRunnable(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RelativeLayout uiLayout = this.activity.findViewById(R.id.cc_top_layout);
        if (uiLayout.getChildAt(uiLayout.getChildCount() - 1) == this.activity.iptcSettingView) {
            uiLayout.removeView(this.activity.iptcSettingView);
        }
        this.activity.iptcSettingView.setIptcSettingViewCloseCallback(null);
        this.activity.iptcSettingView = null;
        this.activity.updateViews();
    }
}
