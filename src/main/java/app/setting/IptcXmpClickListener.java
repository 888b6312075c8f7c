/*
 * Selects XMP in the IPTC picker: sets the view's outputMode to 1 and repaints it; nothing is
 * saved until the dialog closes with OK.
 */
package app.setting;

import android.view.View;

public final class IptcXmpClickListener implements View.OnClickListener {
    public final IptcOutputModeView outputModeView;

    public IptcXmpClickListener(IptcOutputModeView iptcOutputModeView) {
        this.outputModeView = iptcOutputModeView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.outputModeView.outputMode = 1;
        this.outputModeView.updateOutputMode();
    }
}
