package app.setting;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

public final class HideLayoutClickListener implements View.OnClickListener {
    public final CCAppSettingActivity settingActivity;

    public HideLayoutClickListener(CCAppSettingActivity activity) {
        this.settingActivity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // GONE, so the license view also gives up its space in the layout.
        this.settingActivity.licenseView.setVisibility(View.GONE);
    }
}
