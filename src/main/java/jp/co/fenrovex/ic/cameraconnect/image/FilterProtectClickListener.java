/*
 * Click listener that sets the given ImageFilterView to the protect filter mode through the static
 * updateFilterMode call.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

public final class FilterProtectClickListener implements View.OnClickListener {
    public final ImageFilterView selector;

    public FilterProtectClickListener(ImageFilterView selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        ImageFilterView.updateFilterMode(selector, ImageManager.FilterMode.FILTER_MODE_PROTECT);
    }
}
