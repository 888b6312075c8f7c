/*
 * Click handler that forwards every click to the view's confirmFinish, whichever view was clicked.
 */
package app.iptc;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {

    public final IptcSettingView dialog;

    public RefreshClickListener(IptcSettingView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.confirmFinish();
    }
}
