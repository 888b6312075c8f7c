/*
 * Click handler that switches its owning filter view to the audio filter by passing it and
 * FILTER_MODE_AUDIO to ImageFilterView.updateFilterMode.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.View;

public final class AudioFilterClickListener implements View.OnClickListener {
    public final ImageFilterView owner;

    public AudioFilterClickListener(ImageFilterView imageFilterView) {
        this.owner = imageFilterView;
    }

    @Override
    public final void onClick(View view) {
        ImageFilterView.updateFilterMode(owner, ImageManager.FilterMode.FILTER_MODE_AUDIO);
    }
}
