package app.dialog2;

import android.content.DialogInterface;

// Listener for the cancel button of a list dialog of a CommonDialog
public final class ListCancelClickListener implements DialogInterface.OnClickListener {

    public final CommonDialog dialog;

    public ListCancelClickListener( CommonDialog dialog ) {
        this.dialog = dialog;
    }

    /**
     * Records the result; the dialog closes itself and its dismiss listener reports it.
     */
    @Override
    public final void onClick( DialogInterface dialogInterface, int which ) {
        this.dialog.result = CommonDialog.ButtonResult.CANCEL;
    }
}
