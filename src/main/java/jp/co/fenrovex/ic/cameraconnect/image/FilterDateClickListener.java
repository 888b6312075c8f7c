package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

/**
 * Any click switches the selector to date filtering.
 */
public final class FilterDateClickListener implements View.OnClickListener {
    public final ImageFilterSelector selector;

    public FilterDateClickListener(ImageFilterSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        ImageFilterSelector.updateFilterMode(selector, ImageManager.FilterMode.FILTER_MODE_DATE);
    }
}
