/*
 * Applies a state and progress update to the list row whose path equals the request id. The row is
 * found under itemsLock, but its fields are changed after the lock is released. All progress is
 * drawn on one 0 to 100 bar: state 3 fills the first half, state 4 sits at 50 and state 5 fills
 * the second half. When a row reaches state 6, a queue entry may be handed to the
 * TransferManager's single-thread executor.
 */
package app.transfer;

import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import analytics.Analytics;
import app.iptc.CameraCodeNames;
import transfer.TransferManager;
import transfer.TransferManager.QueueEntry;
import transfer.TransferManager.TransferRequest;

public final class UpdateItemTask implements Runnable {
    public final DownloadSendStateView item;
    public final int state;
    public final TransferRequest result;
    /**
     * Raw progress value from the caller, before the per-state scaling in run.
     */
    public final int type;

    public UpdateItemTask(DownloadSendStateView view, int newState, TransferRequest transferRequest, int progress) {
        this.item = view;
        this.state = newState;
        this.result = transferRequest;
        this.type = progress;
    }

    @Override
    public final void run() {
        TransferItem entry;
        // Linear scan; the first row whose path matches is used, so later rows with the same id
        // are never updated.
        String str2 = this.result.requestId;
        synchronized (this.item.itemsLock) {
            entry = null;
            int i = 0;
            while (i < this.item.allItems.size()) {
                if (str2.compareTo(this.item.allItems.get(i).path) == 0) {
                    entry = this.item.allItems.get(i);
                    break;
                } else {
                    i++;
                }
            }
        }
        // Unknown ids, and updates equal to the row's current state and progress, are dropped
        // without a redraw.
        if (entry != null && (entry.state != this.state || entry.progress != this.type)) {
            int progress;
            int prevState = entry.state;
            // setState may refuse the new state, so the checks below read entry.state, the state
            // actually kept, rather than this.state.
            entry.setState(this.state);
            // The request is stored even when the state change was refused.
            entry.result = this.result;
            Analytics analytics = Analytics.INSTANCE;
            if (analytics.enabled) {
                String str = CameraCodeNames.getDataTypeName(entry.type);
                // A per-file analytics event is logged only when the kept state's ordinal is 5 or
                // 7.
                int category = app.lookup.ErrorCodes.ordinal(entry.state);
                if (category == 5 || category == 7) {
                    Bundle bundle = new Bundle();
                    bundle.putString("file", str);
                    analytics.trackerPub.logEvent(bundle, "mft_transfer_trans_each");
                }
            }
            switch (this.state) {
                case 3:
                    // Example: progress 60 gives 30 in state 3, and 80 in state 5.
                    progress = (int) (((float) this.type) / 2.0f);
                    break;
                case 4:
                    progress = 50;
                    break;
                case 5:
                    progress = ((int) (((float) this.type) / 2.0f)) + 50;
                    break;
                default:
                    progress = 0;
                    break;
            }
            entry.progress = progress;
            // Uses the kept state, so a refused change to 6 queues nothing.
            if (entry.state == 6) {
                QueueEntry entry2;
                // Type 2 builds an entry with its flag false, which is not submitted; every other
                // type sets the flag.
                switch (entry.type) {
                    case 2:
                        entry2 = new QueueEntry(entry.fileName, entry.endTime, false);
                        break;
                    case 3:
                        entry2 = new QueueEntry(entry.fileName, entry.endTime, true);
                        break;
                    default:
                        entry2 = new QueueEntry(entry.fileName, entry.endTime, true);
                        break;
                }
                TransferManager manager = TransferManager.INSTANCE;
                if (entry2.flag) {
                    ExecutorService executor = manager.executor;
                    // A null or terminated executor is replaced before the submit.
                    if (executor == null || executor.isTerminated()) {
                        manager.executor = Executors.newSingleThreadScheduledExecutor();
                    }
                    manager.executor.submit(new QueueEntryTask(manager, entry2));
                }
            }
            // Compares with this.state rather than the kept state, so a refused change still
            // updates the notification.
            if (prevState != this.state) {
                this.item.updateNotification();
            }
            // The list is redrawn on every update that passes the check above, including updates
            // that change only progress.
            DownloadSendStateView.refreshList(this.item);
        }
    }
}
