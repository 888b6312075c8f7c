/*
 * Closes the transfer log panel opened from the settings activity: when the log view reports its
 * close, this callback detaches that view from the settings frame and resets the activity's panel
 * state.
 */
package app.setting;

import android.view.ViewGroup;

import app.transfer.TransferLogView;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

public final class ActivityCallback implements TransferLogView.CloseCallback {
    public final CCAppSettingActivity settingActivity;

    public ActivityCallback(CCAppSettingActivity activity) {
        this.settingActivity = activity;
    }

    /** The log's back button: the log view leaves the frame. */
    @Override
    public final void onClose() {
        ViewGroup frame = (ViewGroup) settingActivity.findViewById(R.id.setting_activity_frame);
        frame.removeView(settingActivity.logListView);
        // Cleared after removal so the activity holds no detached view.
        settingActivity.logListView = null;
        settingActivity.settingOpened = false;
    }
}
