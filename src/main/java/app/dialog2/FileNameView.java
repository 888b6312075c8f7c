/*
 * A LinearLayout that inflates a single-line file name field, sets its keyboard to offer a Done
 * action that EditorActionListener uses to hide it, and returns the typed text through
 * getFileName.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.fenrovex.ic.mft.R;

/**
 * ファイル名入力ビュー
 */
public final class FileNameView extends LinearLayout {

    public InputMethodManager  inputMethodManager;

    public FileNameView(Activity owner) {
        super( owner );

        // The layout is inflated directly into this view, so findViewById below finds its
        // children.
        LayoutInflater.from( owner ).inflate( R.layout.common_filename_view, this );

        // The InputMethodManager is fetched once here and kept for EditorActionListener.
        this.inputMethodManager = (InputMethodManager) owner.getSystemService( Context.INPUT_METHOD_SERVICE );
        EditText text = (EditText) this.findViewById( R.id.filename_view_edittext );
        text.setInputType( InputType.TYPE_CLASS_TEXT );
        // NO_EXTRACT_UI keeps the IME from opening its full-screen editor, and ACTION_DONE shows
        // the Done key that EditorActionListener reacts to.
        text.setImeOptions( EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE );
        text.setText( "" );
        text.setOnEditorActionListener( new EditorActionListener( this ) );
    }

    /**
     * Returns the field's current text as typed, with no trimming or checks.
     */
    public String getFileName() {
        EditText text = (EditText) findViewById( R.id.filename_view_edittext );
        String fileName = text.getText().toString();
        return fileName;
    }

}
