/*
 * Mirrors a compound button's checked state into the filter panel's onlyNotTransfer flag: checking
 * sets it true, and unchecking sets it false.
 */
package app.image.listeners;

import android.widget.CompoundButton;

import jp.co.fenrovex.ic.cameraconnect.image.ImageFilterView;

public final class ToggleCheckListener
        implements CompoundButton.OnCheckedChangeListener {

    public final ImageFilterView filterPanel;

    public ToggleCheckListener(ImageFilterView filterPanel) {
        this.filterPanel = filterPanel;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        this.filterPanel.onlyNotTransfer = isChecked;
    }
}
