/*
 * A tap calls CCTopActivity.onExitButtonClick with the stored activity, the same static handler
 * ExitButtonListener uses.
 */
package app.top;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class ManualButtonListenerSecond implements View.OnClickListener {
    public final CCTopActivity activity;

    public ManualButtonListenerSecond(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CCTopActivity.onExitButtonClick(this.activity);
    }
}
