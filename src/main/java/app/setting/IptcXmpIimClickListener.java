/*
 * Selects XMP+IIM in the IPTC picker: sets the view's outputMode to 2 and repaints it; nothing is
 * saved until the dialog closes with OK.
 */
package app.setting;

import android.view.View;

public final class IptcXmpIimClickListener implements View.OnClickListener {
    public final IptcOutputModeView outputModeView;

    public IptcXmpIimClickListener(IptcOutputModeView iptcOutputModeView) {
        this.outputModeView = iptcOutputModeView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.outputModeView.outputMode = 2;
        this.outputModeView.updateOutputMode();
    }
}
