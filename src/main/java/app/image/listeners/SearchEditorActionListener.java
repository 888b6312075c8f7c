/*
 * Handles the keyboard action key on ResizeView's fields. On Done (EditorInfo action 6) it hides
 * the keyboard and drops focus from the width field. If either size field is empty, it then calls
 * clearInputs.
 */
package app.image.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.image.ResizeView;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final ResizeView resizeView;

    public SearchEditorActionListener(ResizeView resizeView) {
        this.resizeView = resizeView;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == 6) {
            if (this.resizeView.inputMethodManager != null) {
                // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                this.resizeView.inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 2);
                this.resizeView.widthInput.clearFocus();

                if (this.resizeView.widthInput.getText().length() == 0 || this.resizeView.heightInput.getText().length() == 0) {
                    this.resizeView.clearInputs();
                }
            }

            // Done is consumed even when no input method manager is set, so default handling is
            // skipped. Other actions return false and proceed normally.
            return true;
        }

        return false;
    }
}
