/*
 * Runs on the UI thread after a count query. It rewrites each row's count text from the
 * ImageCounts snapshot, redraws the list, refreshes the settings panel if it is shown, and closes
 * the progress dialog.
 */
package app.ralmeza;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageSettingView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.mft.R;

public final class RefreshListTask implements Runnable {
    public final RalmeZaView view;
    public final ImageManager.ImageCounts status;
    public RefreshListTask(RalmeZaView view, final ImageManager.ImageCounts status) {
        this.view = view;
        this.status = status;
    }

    @Override
    public final void run() {

        // Each item is removed and reinserted at the same index, so row order and the adapter's
        // count are unchanged after each step.
        for (int i = 0; i < view.adapter.getCount(); i++) {
            final TransferItem item = view.adapter.getItem(i);

            view.adapter.remove(item);

            // The RATING row matches no case and keeps its empty count. RATING5 to RATING1 take
            // stars6Count to stars2Count, the same pairing used when the rows were first added.
            switch (item.file) {
                case PROTECT -> item.path = String.valueOf(status.protectedCount);
                case AUDIO_MEMO -> item.path = String.valueOf(status.audioCount);
                case TODAY -> item.path = String.valueOf(status.totalCount);
                // ★★★★★
                case RATING5 -> item.path = String.valueOf(status.stars6Count);
                //★★★★
                case RATING4 -> item.path = String.valueOf(status.stars5Count);
                //★★★
                case RATING3 -> item.path = String.valueOf(status.stars4Count);
                //★★
                case RATING2 -> item.path = String.valueOf(status.stars3Count);
                //★
                case RATING1 -> item.path = String.valueOf(status.stars2Count);
            }
            view.adapter.insert(item, i);
        }

        view.refreshList();
        // 画像フィルタ設定画面表示時のみ、情報を更新
        if (view.imageSettingShown) {
            ((CCImageSettingView) view.findViewById(R.id.image_setting_view)).refresh();
        }
        // Closes the dialog shown by initializeDatabase, with no follow-up callback.
        view.dismissDialog(null);
    }
}
