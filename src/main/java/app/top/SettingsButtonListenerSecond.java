package app.top;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 * Same behaviour as SettingsButtonListener, bound to a second view.
 */
public final class SettingsButtonListenerSecond implements View.OnClickListener {
    public final CCTopActivity activity;

    public SettingsButtonListenerSecond(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Passes the activity explicitly because the handler is static.
        CCTopActivity.onSettingsButtonClick(this.activity);
    }
}
