/*
 * Completion callback for the first step of a camera IPTC write or delete. A nonzero result
 * dismisses progress and toasts an error. A zero result starts a second camera call built from
 * property 1104, value 4 and the payload; its callback dismisses progress and then either toasts
 * an error or marks the view idle, toasts success and triggers a camera reload. Progress is always
 * dismissed by posting to the activity's UI thread.
 */
package app.iptc;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.PropertyValue;
import com.fenrovex.eos.ResultCode;

import jp.co.fenrovex.ic.mft.R;

public final class IptcWriteCallback implements EOSCamera.ErrorCallback {

    public final IptcSettingView dialog;
    /**
     * 1 selects the write messages; any other value selects the delete messages.
     */
    public final int mode;
    public final EOSCamera camera;
    public final String payload;

    public IptcWriteCallback(IptcSettingView dialog, int mode, EOSCamera camera, String payload) {
        this.dialog = dialog;
        this.mode = mode;
        this.camera = camera;
        this.payload = payload;
    }

    @Override
    public final void onResult(ResultCode err) {
        if (err.code != 0) {
            // Progress is dismissed before the toast; together with the inner callback, every path
            // through both steps dismisses it exactly once.
            dialog.activity.runOnUiThread(new DismissProgressRunnable(dialog));
            if (mode == 1) {
                dialog.showToast(IptcSettingView.getStringRes(R.string.str_iptc_setting_write_error));
            } else {
                dialog.showToast(IptcSettingView.getStringRes(R.string.str_iptc_setting_delete_error));
            }
        } else {
            // The second step only runs after the first reports code 0, and it reuses the same
            // mode to pick its messages.
            camera.getProperty(PropertyValue.create(1104, 4, payload), false, new EOSCamera.ErrorCallback() {
                @Override
                public final void onResult(ResultCode err2) {
                    dialog.activity.runOnUiThread(new DismissProgressRunnable(dialog));
                    if (err2.code != 0) {
                        if (mode == 1) {
                            dialog.showToast(IptcSettingView.getStringRes(R.string.str_iptc_setting_write_error));
                        } else {
                            dialog.showToast(IptcSettingView.getStringRes(R.string.str_iptc_setting_delete_error));
                        }
                    } else {
                        // idle is set, and triggerCameraLoad runs, only when both steps return code
                        // 0.
                        dialog.idle = true;
                        if (mode == 1) {
                            dialog.showToast(IptcSettingView.getStringRes(
                                    R.string.str_iptc_setting_register_iptc_camera));
                        } else {
                            dialog.showToast(IptcSettingView.getStringRes(
                                    R.string.str_iptc_setting_delete_iptc_camera));
                        }
                        IptcSettingView.triggerCameraLoad(dialog);
                    }
                }
            });
        }
    }
}
