package app.dialog2;

import android.content.DialogInterface;

// Listener for the negative button of a CommonDialog
public final class CancelClickListener implements DialogInterface.OnClickListener {

    public final CommonDialog dialog;

    public CancelClickListener( CommonDialog dialog ) {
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
