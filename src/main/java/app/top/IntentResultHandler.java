/*
 * Handles a FilePicker result for the IPTC setting view. For request code 2 it copies the picked
 * URI into a file and loads that file into the view as XMP. For any other code it exports XMP to
 * the returned URI, passing the stored message string, and toasts success or failure. A null
 * intent or a missing view ends it silently.
 */
package app.top;

import android.content.Intent;

import java.io.File;

import app.exif.FilePicker;
import app.iptc.IptcSettingView;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class IntentResultHandler implements FilePicker.OnResultListener {
    public final int requestCode;
    /**
     * CameraConnectionCallback passes null here for code 2 and the save path for code 3.
     */
    public final String message;
    public final CCTopActivity activity;

    public IntentResultHandler(CCTopActivity activity, int requestCode, String message) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.message = message;
    }

    @Override
    public final void onResult(Intent data) {
        if (data != null) {
            if (this.requestCode == 2) {
                File targetFile = FilePicker.instance.copyUriToFile(data, this.requestCode);
                // Both a copied file and a live view are required; if either is missing, the
                // result is dropped.
                if (targetFile != null && this.activity.iptcSettingView != null) {
                    this.activity.iptcSettingView.setXmpFileToUI(targetFile);
                    return;
                }
                return;
            }
            IptcSettingView iptcSettingView = this.activity.iptcSettingView;
            if (iptcSettingView != null) {
                boolean saved = iptcSettingView.exportXmp(this.message, data.getData());
                // The view field is read again after export, so the toast goes only to a view the
                // activity still holds.
                IptcSettingView iptcSettingView2 = this.activity.iptcSettingView;
                if (iptcSettingView2 != null) {
                    if (saved) {
                        iptcSettingView2.showToast(this.activity.getString(R.string.str_iptc_setting_complete_save));
                    } else {
                        iptcSettingView2.showToast(this.activity.getString(R.string.str_voice_text_fail_write_iptc));
                    }
                }
            }
        }
    }
}
