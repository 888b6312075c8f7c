package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

/**
 * Any click switches the selector to the protected-images filter.
 */
public final class FilterProtectClickListener implements View.OnClickListener {
    public final ImageFilterSelector selector;

    public FilterProtectClickListener(ImageFilterSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        ImageFilterSelector.updateFilterMode(selector, ImageManager.FilterMode.FILTER_MODE_PROTECT);
    }
}
