/*
 * Starts the logout flow from the settings activity: it first sets ActivationNotifier's state to 2
 * and raises logoutPending, then launches LogoutActivity with an intent built on the application
 * context.
 */
package app.setting;

import android.app.Activity;
import android.content.Intent;

import jp.co.fenrovex.ic.cameraconnect.sas.LogoutActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

import notifier.ActivationNotifier;

public final class LogoutRunnable implements Runnable {
    public final Activity activity;

    public LogoutRunnable(CCAppSettingActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.activity;
        ActivationNotifier.state = 2;
        ActivationNotifier.logoutPending = true;
        activity.startActivity(new Intent(activity.getApplication(), LogoutActivity.class));
    }
}
