/*
 * Puts the image editor into free-form crop mode on tap, and ignores the tap while the crop button
 * is selected or an edit task is running.
 */
package app.image.listeners;

import android.view.View;

import com.isseiaoki.simplecropview.CropImageView;

import jp.co.fenrovex.ic.cameraconnect.image.ImageEditView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageEditView.EditState;

public final class CropModeClickListener implements View.OnClickListener {
    public final ImageEditView editor;

    public CropModeClickListener(ImageEditView editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        if (editor.cropButton.isSelected()) {
            return;
        }

        if (editor.isTaskRunning) {
            return;
        }

        EditState previousState = editor.editState;
        EditState newState = EditState.CROP;

        // Leaving rotate is handed to changeState instead of taking the direct switch below.
        if (previousState == EditState.ROTATE) {
            editor.changeState(previousState, newState);
            return;
        }

        // The state is stored first, then the buttons refresh, the crop frame is set to free-form
        // and the crop view is shown.
        editor.editState = newState;
        editor.updateButtons();
        editor.cropImageView.setCropMode(CropImageView.CropMode.FREE);
        editor.showCropView();
    }
}
