/*
 * Opens the ImageFilterView date picker for the start date when tapped, by calling the static
 * showDatePicker with the host captured at construction.
 */
package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageFilterView;

public final class StartDateClickListener implements View.OnClickListener {
    public final ImageFilterView host;

    public StartDateClickListener(ImageFilterView host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Passes startFilterDate as read at click time, not at construction.
        ImageFilterView.showDatePicker(host, DateRangeSetClickListener.DATE_MODE_START, host.startFilterDate);
    }
}
