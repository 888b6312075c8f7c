/*
 * Click handler that switches the filter view to audio mode through updateFilterMode, which checks
 * only the radio button matching that mode.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

public final class AudioFilterLandClickListener implements View.OnClickListener
{
    public final ImageFilterView filterView;
    public AudioFilterLandClickListener(ImageFilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    public void onClick(View v) {
        ImageFilterView.updateFilterMode(filterView, ImageManager.FilterMode.FILTER_MODE_AUDIO);
    }
}
