/*
 * Handles the storage-permission result broadcast for a FilePicker and then unregisters the
 * listener. Depending on the result, it either opens the document picker again or starts a
 * create-document request for an .xmp file. Notifications of any other type are ignored. The
 * message must be a FilePicker.ResultHolder: its code chooses the branch and its value supplies
 * the file title.
 */
package app.exif;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

import app.dialog2.BroadcastNotifier;
import app.iptc.CameraCodeNames;
import app.lookup.ErrorCodes;

public final class ExportResultListener implements BroadcastNotifier.NotifyListener {
    public final FilePicker exporter;

    public ExportResultListener(FilePicker picker) {
        exporter = picker;
    }

    @Override
    public void onNotify(String type, Serializable message) {
        if ("CC_NOTIFY_STORAGE_PERMISSION_RESULT".equals(type)) {
            FilePicker.ResultHolder permissionResult = (FilePicker.ResultHolder) message;
            int permResult = permissionResult.code;
            String permMode = permissionResult.value;
            // ErrorCodes.ordinal maps the raw code to a case. Ordinals 0 and 1 both reopen the
            // picker, and any other ordinal except 2 does nothing before unregistering.
            switch (ErrorCodes.ordinal(permResult)) {
                case 0:
                    FilePicker.openDocumentPicker(exporter);
                    break;
                case 1:
                    FilePicker.openDocumentPicker(exporter);
                    break;
                case 2:
                    // A null value skips the request. For example, a value of "photo" suggests the
                    // title "photo.xmp".
                    if (permMode != null) {
                        FilePicker picker = exporter;
                        Intent createDocument = new Intent("android.intent.action.CREATE_DOCUMENT");
                        createDocument.addCategory("android.intent.category.OPENABLE");
                        createDocument.setType("application/*");
                        createDocument.putExtra("android.intent.extra.TITLE", permMode + ".xmp");
                        Activity activity = picker.activity;
                        // The request needs the picker's activity; when it is null, nothing is
                        // launched.
                        if (activity != null) {
                            activity.startActivityForResult(createDocument, CameraCodeNames.getModeValue(picker.requestCode));
                        }
                    }
                    break;
                default:
                    break;
            }
            // Unregistration runs after every branch, including the null-value and
            // unmatched-ordinal paths.
            exporter.callbackRegistry.unregister();
        }
    }
}
