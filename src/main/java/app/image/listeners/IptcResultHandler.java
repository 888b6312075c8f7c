/*
 * Handles a FilePicker result for the activity's IPTC setting view. Request code 2 copies the
 * picked content to a file and loads it into the cached view. Any other code exports XMP for the
 * target path to the returned URI and shows a success or failure toast. A null result does
 * nothing.
 */
package app.image.listeners;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.exif.FilePicker;
import app.iptc.IptcSettingView;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.mft.R;

public final class IptcResultHandler
        implements FilePicker.OnResultListener {

    public final CCImageActivity activity;

    public final int requestCode;

    /**
     * Original file path used for export. It is null for request code 2, where it is not read.
     */
    public final String target;

    public IptcResultHandler(CCImageActivity activity, int reqCode, String on) {
        this.activity = activity;
        this.requestCode = reqCode;
        this.target = on;
    }

    @Override
    public void onResult(Intent result) {
        if (result == null) {
            return;
        }
        int request = this.requestCode;

        if (request == 2) {
            File copy = FilePicker.instance.copyUriToFile(result, request);
            // A null copy is ignored without any message to the user.
            if (copy != null) {
                IptcSettingView setView = this.activity.cacheView;
                if (setView != null) {
                    setView.setXmpFileToUI(copy);
                }
            }
        } else {
            IptcSettingView setView = this.activity.cacheView;
            if (setView != null) {
                Uri uri = result.getData();
                boolean res = setView.exportXmp(this.target, uri);
                CCImageActivity current = this.activity;
                // cacheView is read again after the export. If it is null by then, no toast is
                // shown, even though the export already ran.
                setView = current.cacheView;
                if (setView != null) {
                    if (res) {
                        setView.showToast(current.getString(R.string.str_iptc_setting_complete_save));
                    } else {
                        setView.showToast(current.getString(R.string.str_iptc_setting_fail_save));
                    }
                }
            }
        }
    }
}
