/*
 * Dialog button handler that does nothing except drop the filter panel's dateDialog reference, so
 * the panel no longer holds the dismissed date dialog.
 */
package app.image.listeners;

import android.content.DialogInterface;

import jp.co.fenrovex.ic.cameraconnect.image.ImageFilterView;

public final class ClearPickerClickListener
        implements DialogInterface.OnClickListener {

    public final ImageFilterView filterPanel;

    public ClearPickerClickListener(ImageFilterView filterPanel) {
        this.filterPanel = filterPanel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.filterPanel.dateDialog = null;
    }
}
