/*
 * Confirmation callback for clearing IPTC data on the camera. On OK it either stops when
 * IptcSettingView.isCameraConnected returns true, dismissing the prompt and showing a notice, or
 * calls writeIptcToCamera with mode 0 and an empty payload, showing an error if that returns
 * false. Any button then clears the saving flag and returns true.
 */
package app.iptc;

import analytics.Analytics;
import app.dialog2.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.mft.R;

public final class IptcDeleteListener implements CommonDialog.ConfirmCallback {

    public final IptcSettingView dialog;

    @Override
    public final void onShow2() {}

    public IptcDeleteListener(IptcSettingView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onDismiss2(CommonDialog.ButtonResult btn) {
        return false;
    }

    @Override
    public final boolean onButtonClicked(CommonDialog.ButtonResult btn) {
        if (btn == CommonDialog.ButtonResult.OK) {
            if (IptcSettingView.isCameraConnected(dialog)) {
                dialog.messageDialog.dismiss();
                dialog.showMessage(CCApp.getInstance().getString(R.string.str_top_disable_func_recording));
            } else {
                boolean result = dialog.writeIptcToCamera(0, "");
                if (!result) {
                    dialog.showMessage(IptcSettingView.getStringRes(R.string.str_iptc_setting_delete_error));
                }
                // Logged whether or not the write call returned true.
                Analytics.instance.logEvent("mft_iptc_delete_camera");
            }
        }
        // Reached for every button, so Cancel also ends the saving state.
        dialog.saving = false;
        return true;
    }
}
