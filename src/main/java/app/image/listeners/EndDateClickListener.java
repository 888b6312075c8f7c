/*
 * Click handler that opens the filter panel's date picker in mode 2, starting from the panel's
 * current end filter date.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageFilterView;

public final class EndDateClickListener implements View.OnClickListener {

    public final ImageFilterView filterPanel;

    public EndDateClickListener(ImageFilterView filterPanel) {
        this.filterPanel = filterPanel;
    }

    @Override
    public void onClick(View v) {
        ImageFilterView panel = this.filterPanel;
        ImageFilterView.showDatePicker(panel, 2, panel.endFilterDate);
    }
}
