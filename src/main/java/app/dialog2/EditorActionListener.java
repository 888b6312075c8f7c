/*
 * Closes the soft keyboard when the IME Done action is fired in a FileNameView's text field; every
 * other editor action is passed on unhandled.
 */
package app.dialog2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

// 入力完了時にキーボードを閉じる
public final class EditorActionListener implements TextView.OnEditorActionListener {
    /**
     * The owner's inputMethodManager is read at action time and may be null, in which case the
     * keyboard is left open.
     */
    public final  FileNameView owner;

    public EditorActionListener( FileNameView owner ) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction( TextView textView, int actionId, KeyEvent event ) {
        // Returning true consumes the Done action; false lets TextView apply its default handling.
        if( actionId == EditorInfo.IME_ACTION_DONE ) {
            InputMethodManager inputMethodManager = this.owner.inputMethodManager;
            if( inputMethodManager != null ) {
                inputMethodManager.hideSoftInputFromWindow( textView.getWindowToken(), 2 );
            }
            return true;
        } else {
            return false;
        }
    }
}
