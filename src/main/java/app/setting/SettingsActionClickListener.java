/*
 * Opens a new setting view from the server list: on click it passes the list's servers to the
 * hosting activity's addSettingView, with null as the first argument and true as the second.
 */
package app.setting;

import android.app.Activity;
import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.ServerListView;

public final class SettingsActionClickListener implements View.OnClickListener {
    public final ServerListView settingsView;

    public SettingsActionClickListener(ServerListView serverListView) {
        this.settingsView = serverListView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity = this.settingsView.activity;
        // Does nothing when the list lives in another activity.
        if (activity instanceof CCAppSettingActivity) {
            ((CCAppSettingActivity) activity).addSettingView(null, true, this.settingsView.servers);
        }
    }
}
