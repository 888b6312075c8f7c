/*
 * Closes the settings screen: a click on the view that carries this listener finishes the settings
 * activity it was built with.
 */
package app.setting;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

public final class FinishClickListener implements View.OnClickListener {
    public final CCAppSettingActivity settingActivity;

    public FinishClickListener(CCAppSettingActivity activity) {
        this.settingActivity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.settingActivity.finish();
    }
}
