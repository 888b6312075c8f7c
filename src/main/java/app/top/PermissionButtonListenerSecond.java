/*
 * Behaves like PermissionButtonListener: a tap calls CCTopActivity.onPermissionButtonClick, so
 * both buttons lead to one handler.
 */
package app.top;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class PermissionButtonListenerSecond implements View.OnClickListener {
    public final CCTopActivity activity;

    public PermissionButtonListenerSecond(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CCTopActivity.onPermissionButtonClick(this.activity);
    }
}
