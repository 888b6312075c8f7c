package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageFilterView;

public final class StartDateLandClickListener implements View.OnClickListener {
    public final ImageFilterView host;

    public StartDateLandClickListener(ImageFilterView host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Makes the same call as StartDateClickListener, passing 1 and the current start date.
        ImageFilterView.showDatePicker(host, DateRangeSetClickListener.DATE_MODE_START, host.startFilterDate);
    }
}
