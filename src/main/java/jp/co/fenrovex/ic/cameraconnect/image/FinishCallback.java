/*
 * Reports a finished save and closes the editor. createView keeps the editor view carried by the
 * DialogMessage and shows the message's detail text with an OK button. handleResult then closes
 * that editor and, if analytics is enabled, logs which edits were saved. It reads those edit flags
 * from owner, the editor passed in at construction.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.os.Bundle;
import android.view.View;

import app.dialog.DialogMessage;
import app.dialog.MessageManager;
import app.dialog2.CommonDialog;

import jp.co.fenrovex.ic.mft.R;

import analytics.Analytics;

public final class FinishCallback extends MessageManager.BaseMessageHandler {
    public final ImageEditView owner;

    /**
     * Set by createView from the message's view; while it is null, handleResult only returns true.
     */
    public ImageEditView editView = null;

    public FinishCallback(ImageEditView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleResult(DialogMessage msg) {
        ImageEditView view = this.editView;
        if (view != null) {
            view.closeEditor();

            // 編集パターンの送信
            Analytics analytics = Analytics.instance;
            boolean isResize = owner.isResized;
            boolean isCrop = owner.isCropped();
            // An image counts as rotated when either the pending or the committed angle is
            // non-zero. For example, crop plus rotation logs CROP_ROTATE, and neither logs
            // NOT_EDIT.
            boolean isRotate = !(owner.rotationAngle == 0 && owner.accumulatedRotation == 0);
            if (analytics.enabled) {
                String resizeFlg = "NOT_RESIZE";
                if(isResize) {
                    resizeFlg = "RESIZE";
                }
                String editType = "NOT_EDIT";
                if (isCrop && isRotate) {
                    editType = "CROP_ROTATE";
                } else if (isCrop) {
                    editType = "CROP";
                } else if (isRotate) {
                    editType = "ROTATE";
                }

                Bundle bundle = new Bundle();
                bundle.putString("edit_type", editType);
                bundle.putString("resize", resizeFlg);
                analytics.logger.logEvent(bundle, "mft_image_edit_save");
            }
        }
        return true;
    }

    @Override
    public final Object createView(DialogMessage msg) {
        CommonDialog dlg = new CommonDialog(null);
        View v = msg.getView();
        if (v != null) {
            this.editView = (ImageEditView) v;
            dlg.showMessage(editView.getContext(), null, null, msg.getDetail(), R.string.str_common_ok, 0, true, false);
        }
        return dlg;
    }
}
