/*
 * Click listener that passes a help-button tap to CCTopActivity's static help handler, along with
 * the activity it was built with.
 */
package app.top;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class HelpButtonListener implements View.OnClickListener {
    public final CCTopActivity activity;

    public HelpButtonListener(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CCTopActivity.onHelpButtonClick(this.activity);
    }
}
