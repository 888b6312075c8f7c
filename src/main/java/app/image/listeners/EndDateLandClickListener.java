package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageFilterView;

/**
 * Does the same as EndDateClickListener: opens the date picker in mode 2 at the current end
 * filter date.
 */
public final class EndDateLandClickListener implements View.OnClickListener {

    public final ImageFilterView filterPanel;

    public EndDateLandClickListener(ImageFilterView filterPanel) {
        this.filterPanel = filterPanel;
    }

    @Override
    public void onClick(View v) {
        ImageFilterView panel = this.filterPanel;
        ImageFilterView.showDatePicker(panel, 2, panel.endFilterDate);
    }
}
