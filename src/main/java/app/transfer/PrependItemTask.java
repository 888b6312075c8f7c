/*
 * Puts the item first in allItems under itemsLock, the same lock UpdateItemTask holds while it
 * searches that list, then updates the notification and redraws outside the lock.
 */
package app.transfer;

public final class PrependItemTask implements Runnable {
    public final DownloadSendStateView view;
    public final TransferItem item;

    public PrependItemTask(DownloadSendStateView view, TransferItem item) {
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
