/*
 * Closes the filter transfer screen through the host's close callback with both flags false. A
 * click does nothing when no callback is set.
 */
package app.ralmeza;

import android.view.View;

/** 戻るボタン: 転送せずにフィルタ転送画面を閉じる。 */
public final class BackClickListener implements View.OnClickListener {
    public final RalmeZaView host;

    public BackClickListener(RalmeZaView host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        if (null != host.closeCallback) {
            host.closeCallback.onRalmeZaClosed(false, false);
        }
    }
}
