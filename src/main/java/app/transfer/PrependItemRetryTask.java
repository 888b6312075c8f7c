/*
 * Inserts an item at the head of the view's list while holding itemsLock, then updates the
 * notification and redraws the list after the lock is released.
 */
package app.transfer;

public final class PrependItemRetryTask implements Runnable {
    public final DownloadSendStateView view;
    public final TransferItem item;

    public PrependItemRetryTask(DownloadSendStateView view, TransferItem item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public final void run() {
        synchronized (this.view.itemsLock) {
            this.view.allItems.add(0, this.item);
        }
        this.view.updateNotification();
        DownloadSendStateView.refreshList(this.view);
    }
}
