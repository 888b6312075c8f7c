/*
 * Click handler that writes the collected IPTC fields into the file of the current preview image
 * through IptcFiles.writeIptc. Synthetic items use the primary name and all others the secondary
 * name. A result code of 1 counts as success and calls closeCallback with null and false. A
 * missing path or any other code toasts a failure and hides the keyboard.
 */
package app.iptc;

import android.view.View;

import com.fenrovex.eos.CameraItem;

import app.dialog2.CameraError;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.mft.R;

public final class VoiceTextClickListener implements View.OnClickListener {

    public final IptcSettingView dialog;

    public VoiceTextClickListener(IptcSettingView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CameraItem target = ImageManager.instance.previewImage;
        if (target == null) {
            // Without a preview image nothing is collected, written or shown.
            return;
        }
        IptcData data = IptcSettingView.collectIptcFields(dialog);
        // This initial result stays when no path is available; the check below treats that as failure.
        CameraError err = CameraError.create(1);
        String path;
        if (target.synthetic) {
            path = target.getPrimaryName();
        } else {
            path = target.getSecondaryName();
        }
        if (path != null) {
            err = IptcFiles.writeIptc(path, data);
        }
        if (path == null || err.code != 1) {
            dialog.showToast(IptcSettingView.getStringRes(R.string.str_voice_text_fail_write_iptc));
            dialog.dismissKeyboard();
        } else if (dialog.closeCallback != null) {
            dialog.closeCallback.onDataLoaded(null, false);
        }
    }
}
