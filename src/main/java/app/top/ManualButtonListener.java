/*
 * Opens the online manual in an external browser when no queued message is pending, logging an
 * analytics event first. If no app can handle the view intent, a browser-settings error message is
 * shown instead.
 */
package app.top;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import analytics.Analytics;
import app.dialog.MessageManager;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class ManualButtonListener implements View.OnClickListener {
    public final CCTopActivity activity;

    public ManualButtonListener(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MessageManager.getInstance();
        if (!MessageManager.isQueueNotEmpty()) {
            Context context = this.activity.getApplicationContext();
            // A null application context skips the whole action, including the analytics event.
            if (context != null) {
                Analytics.instance.logEvent("mft_top_manual_btn");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://camera-guide.example/S001/"));
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    this.activity.showMessage(this.activity.getResources().getString(R.string.str_browser_setting_error_message), null);
                }
            }
        }
    }
}
