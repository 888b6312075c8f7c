/*
 * Deletes the current log file TransferLog.txt, then empties the list adapter and hides the
 * details panel. A failed delete is ignored and the list is still cleared.
 */
package app.transfer;

import android.view.View;

import java.io.File;

/** クリアボタン: ログファイルを消して一覧を空にする。 */
public final class LogClearListener implements View.OnClickListener {
    public final TransferLogView view;

    public LogClearListener(TransferLogView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        new File(TransferLog.logDirectory(), TransferLog.fileName(0L) + ".txt").delete();
        view.logAdapter.clear();
        view.detailsView.setVisibility(View.GONE);
    }
}
