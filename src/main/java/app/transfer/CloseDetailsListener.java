/*
 * Click handler that hides the details panel of the given TransferLogView.
 */
package app.transfer;

import android.view.View;

public final class CloseDetailsListener implements View.OnClickListener {
    /**
     * detailsView is assigned in the log view's constructor before this listener is attached.
     */
    public final TransferLogView logView;

    public CloseDetailsListener(TransferLogView logView) {
        this.logView = logView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The list stays as it was.
        this.logView.detailsView.setVisibility(View.GONE);
    }
}
