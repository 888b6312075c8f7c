package app.dialog2;

import android.content.DialogInterface;

// Reports the result of a CommonDialog list when it closes
public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final CommonDialog dialog;
    public final CommonDialog.ActionCallback callback;

    public DialogDismissListener( CommonDialog dialog, CommonDialog.ActionCallback callback ) {
        this.dialog = dialog;
        this.callback = callback;
    }

    /**
     * Passes the result and the item index that the dialog's click listeners recorded.
     */
    @Override
    public final void onDismiss( DialogInterface dialogInterface ) {
        if( this.callback != null ) {
            this.callback.onSelected( this.dialog.result, this.dialog.selectedIndex );
        }
    }
}
