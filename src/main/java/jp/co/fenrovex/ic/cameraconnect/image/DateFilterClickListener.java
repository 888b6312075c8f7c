/*
 * Forwards a click on any view to the owning ImageFilterView, switching its filter to date mode
 * through the static updateFilterMode helper.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

public final class DateFilterClickListener implements View.OnClickListener {
    public final ImageFilterView filterOwner;

    @Override
    public final void onClick(View view) {
        ImageFilterView.updateFilterMode(this.filterOwner, ImageManager.FilterMode.FILTER_MODE_DATE);
    }

    public DateFilterClickListener(ImageFilterView imageFilterView) {
        this.filterOwner = imageFilterView;
    }
}
