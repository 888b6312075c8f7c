/*
 * Closes the filter transfer screen through the host's close callback, passing true and the saved
 * not-transfer setting from AppSettings. A click does nothing when no callback is set.
 */
package app.ralmeza;

import android.view.View;

import app.dialog2.AppSettings;

/** 転送開始ボタン: 画面を閉じて転送状態画面を開かせる。 */
public final class StartTransferClickListener implements View.OnClickListener {
    public final RalmeZaView host;

    public StartTransferClickListener(RalmeZaView host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        if (null != host.closeCallback) {
            host.closeCallback.onRalmeZaClosed(true, AppSettings.INSTANCE.isImageFilterNotTransfer());
        }
    }
}
