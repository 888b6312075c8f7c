package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

/**
 * Click handler for the landscape audio radio; selects the audio filter mode.
 */
public final class AudioFilterClickListener2 implements View.OnClickListener
{
    public final ImageFilterView filterView;
    public AudioFilterClickListener2(ImageFilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    public void onClick(View v) {
        ImageFilterView.updateFilterMode(filterView, ImageManager.FilterMode.FILTER_MODE_AUDIO);
    }
}
