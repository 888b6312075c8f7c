/*
 * Opens the app-settings screen from the top screen when no queued message is pending, the
 * activity is not mid-transition, and the scene manager is neither on scene 3 nor awaiting an
 * update. Before launching, it hides the menu and closes sub-views, and the result comes back
 * under request code 100.
 */
package app.top;

import android.content.Intent;
import android.view.View;

import analytics.Analytics;
import app.dialog.MessageManager;
import jp.co.fenrovex.ic.cameraconnect.app.AppSceneManager;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public final class AppSettingButtonListener implements View.OnClickListener {
    public final CCTopActivity activity;

    public AppSettingButtonListener(CCTopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MessageManager.getInstance();
        if (!MessageManager.isQueueNotEmpty()) {
            // The analytics event is logged after only the first queue check, so it is recorded
            // even when the later transition or scene checks stop the screen from opening.
            Analytics.instance.logEvent("mft_top_app_setting_btn");
            if (!this.activity.inTransition) {
                AppSceneManager sceneMgr = AppSceneManager.instance;
                if (!(sceneMgr.currentScene == 3 || sceneMgr.pendingUpdate)) {
                    MessageManager.getInstance();
                    if (!MessageManager.isQueueNotEmpty()) {
                        this.activity.setMenuVisibility(View.GONE);
                        this.activity.closeSubViews();
                        this.activity.startActivityForResult(new Intent(this.activity, CCAppSettingActivity.class), 100);
                    }
                }
            }
        }
    }
}
