/*
 * Handles the undo button by passing the editor to the static refreshEditState; the listener adds
 * no checks of its own.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageEditView;

public final class UndoClickListener implements View.OnClickListener {
    public final ImageEditView editor;

    public UndoClickListener(ImageEditView editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        ImageEditView.refreshEditState(editor);
    }
}
