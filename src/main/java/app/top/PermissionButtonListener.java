/*
 * Click listener that passes a permission-button tap to CCTopActivity's static permission handler,
 * along with the stored activity.
 */
package app.top;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class PermissionButtonListener implements View.OnClickListener {
    public final CCTopActivity activity;

    public PermissionButtonListener(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CCTopActivity.onPermissionButtonClick(this.activity);
    }
}
