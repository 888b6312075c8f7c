/*
 * Relays a tap on the migrate dialog's close button to the dialog's close callback, and does
 * nothing when no callback is set.
 */
package app.dialog;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final MigrateDialog dialog;
    public CloseClickListener(MigrateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (this.dialog.closeCallback != null) {
            this.dialog.closeCallback.onClose();
        }
    }
}
