/*
 * Click listener that sets the given ImageFilterView to the date filter mode through the static
 * updateFilterMode call.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

public final class FilterDateClickListener implements View.OnClickListener {
    public final ImageFilterView selector;

    public FilterDateClickListener(ImageFilterView selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        ImageFilterView.updateFilterMode(selector, ImageManager.FilterMode.FILTER_MODE_DATE);
    }
}
