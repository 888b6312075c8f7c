/*
 * Click handler that logs an analytics event, collects the current IPTC fields, and passes them to
 * closeCallback with true. Both branches of the transfer-protocol check make the same call, so the
 * protocol setting doesn't change the outcome, and a null callback drops the collected data.
 */
package app.iptc;

import android.view.View;

import analytics.Analytics;
import app.dialog2.AppSettings;

public final class OverwriteClickListener implements View.OnClickListener {

    public final IptcSettingView dialog;

    public OverwriteClickListener(IptcSettingView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Analytics.instance.logEvent("mft_image_iptc_overwrite_trans");
        IptcData data = IptcSettingView.collectIptcFields(dialog);
        if (AppSettings.INSTANCE.getTransferProtocol() == AppSettings.TransferProtocol.Smartphone) {
            if (dialog.closeCallback != null) {
                dialog.closeCallback.onDataLoaded(data, true);
            }
        } else if (dialog.closeCallback != null) {
            dialog.closeCallback.onDataLoaded(data, true);
        }
    }
}
