/*
 * Click listener that hides the top screen's menu by setting it to GONE, with no queue, transition
 * or scene checks first.
 */
package app.top;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class HideMenuClickListener implements View.OnClickListener {
    public final CCTopActivity activity;

    public HideMenuClickListener(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.setMenuVisibility(View.GONE);
    }
}
