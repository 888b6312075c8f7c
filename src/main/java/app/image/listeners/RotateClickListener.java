/*
 * Puts the image editor into rotate mode on tap, unless the rotate button is already selected or
 * an edit task is running.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageEditView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageEditView.EditState;

public final class RotateClickListener implements View.OnClickListener {
    public final ImageEditView editor;

    public RotateClickListener(ImageEditView editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        if (editor.rotateButton.isSelected() || editor.isTaskRunning) {
            return;
        }

        // When the crop frame was moved, its rect is first rounded into currentCropRect and
        // changeState does the switch. Otherwise the state is set directly, the buttons refresh
        // and the rotate view is shown.
        if (editor.editState == EditState.CROP && editor.hasCropChanged()) {
            if (editor.editState == EditState.CROP) {
                editor.cropImageView.getActualCropRect().round(editor.currentCropRect);
            }
            editor.changeState(editor.editState, EditState.ROTATE);
        } else {
            editor.editState = EditState.ROTATE;
            editor.updateButtons();
            editor.showRotateView();
        }
    }
}
