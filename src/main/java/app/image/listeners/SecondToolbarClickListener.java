package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageFilterView;

public final class SecondToolbarClickListener implements View.OnClickListener {
    public final ImageFilterView host;

    public SecondToolbarClickListener(ImageFilterView host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Makes the same call as ToolbarClickListener, passing 1 and the current start date.
        ImageFilterView.showDatePicker(host, 1, host.startFilterDate);
    }
}
