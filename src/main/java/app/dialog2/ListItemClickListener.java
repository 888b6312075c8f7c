package app.dialog2;

import android.content.DialogInterface;

// Listener for the items of a CommonDialog list
public final class ListItemClickListener implements DialogInterface.OnClickListener {

    public final CommonDialog dialog;

    public ListItemClickListener( CommonDialog dialog ) {
        this.dialog = dialog;
    }

    /**
     * Records the chosen item as an OK result; the dialog closes itself and its dismiss listener
     * reports it.
     */
    @Override
    public final void onClick( DialogInterface dialogInterface, int which ) {
        this.dialog.selectedIndex = which;
        this.dialog.result = CommonDialog.ButtonResult.OK;
    }
}
