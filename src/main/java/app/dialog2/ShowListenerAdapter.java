/*
 * Forwards a dialog's show event to CommonDialog.ActionCallback.onShown, and does nothing when the
 * callback is null.
 */
package app.dialog2;

import android.content.DialogInterface;

// ダイアログ関連のアダプタ
public final class ShowListenerAdapter implements DialogInterface.OnShowListener {

    public final CommonDialog.ActionCallback callback;

    public ShowListenerAdapter( CommonDialog.ActionCallback callback ) {
        this.callback = callback;
    }

    @Override
    public final void onShow( DialogInterface dialogInterface ) {
        if( this.callback != null ) {
            this.callback.onShown();
        }
    }
}
