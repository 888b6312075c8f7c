/*
 * Closes the log screen through the view's close callback. A tap does nothing when no callback is
 * set.
 */
package app.transfer;

import android.view.View;

/** 戻るボタン: ログ画面を閉じる。 */
public final class LogBackListener implements View.OnClickListener {
    public final TransferLogView view;

    public LogBackListener(TransferLogView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.closeCallback != null) {
            view.closeCallback.onClose();
        }
    }
}
