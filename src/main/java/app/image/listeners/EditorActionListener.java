/*
 * Handles the Done key from the resize view's keyboard. It hides the soft keyboard and removes
 * focus from the height field. It then clears both inputs unless width and height both contain
 * text.
 */
package app.image.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.image.ResizeView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final ResizeView owner;

    public EditorActionListener(ResizeView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other IME action returns false, so default handling goes ahead.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false;

        InputMethodManager imm = owner.inputMethodManager;
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            owner.heightInput.clearFocus();

            // For example, width 800 with an empty height fails this check and clearInputs resets
            // both fields.
            if (owner.widthInput.getText().length() != 0 &&
                owner.heightInput.getText().length() != 0) {
                return true;
            }

            owner.clearInputs();
        }
        // Done is reported as handled even when there is no input method manager.
        return true;
    }
}
