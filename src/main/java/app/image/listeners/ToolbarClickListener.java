package app.image.listeners;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.image.ImageFilterView;

public final class ToolbarClickListener implements View.OnClickListener {
    public final ImageFilterView host;

    public ToolbarClickListener(ImageFilterView host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Passes startFilterDate as read at click time, not at construction.
        ImageFilterView.showDatePicker(host, 1, host.startFilterDate);
    }
}
