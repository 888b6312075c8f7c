/*
 * Click handler that marks the shared IptcSettingView idle and hides its soft keyboard, with no
 * confirmation step in between.
 */
package app.iptc;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {

    public final IptcSettingView dialog;

    public CancelClickListener(IptcSettingView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.idle = true;
        dialog.dismissKeyboard();
    }
}
