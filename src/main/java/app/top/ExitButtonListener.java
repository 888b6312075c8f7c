/*
 * Click listener that passes an exit-button tap to CCTopActivity's static exit handler, along with
 * the activity it was built with.
 */
package app.top;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class ExitButtonListener implements View.OnClickListener {
    public final CCTopActivity activity;

    public ExitButtonListener(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CCTopActivity.onExitButtonClick(this.activity);
    }
}
