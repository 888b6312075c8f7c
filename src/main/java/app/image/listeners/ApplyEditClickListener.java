/*
 * Applies the editor's edits on tap by asking it to finish, guarded by the editor's busy flag.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageEditView;

public final class ApplyEditClickListener implements View.OnClickListener {
    public final ImageEditView editor;

    public ApplyEditClickListener(ImageEditView editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        if (editor.isBusy) return;

        // The flag is raised before requestFinish, so further taps return early; nothing here
        // lowers it again.
        editor.isBusy = true;
        editor.requestFinish();
    }
}
