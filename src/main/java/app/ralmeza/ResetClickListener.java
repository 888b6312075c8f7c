/*
 * Hides the host's image settings on click by clearing its imageSettingShown flag and then asking
 * it to refresh that area's visibility.
 */
package app.ralmeza;

import android.view.View;

public final class ResetClickListener implements View.OnClickListener {
    public final RalmeZaView host;

    public ResetClickListener(RalmeZaView ralmeZaView) {
        this.host = ralmeZaView;
    }

    @Override
    public final void onClick(View view) {
        RalmeZaView host = this.host;
        host.imageSettingShown = false;
        host.updateImageSettingVisibility();
    }
}
