package app.transfer2;

import java.util.ArrayList;

public final class TransferQueue {
    public ArrayList<QueueItem> items = new ArrayList<>();

    public final class QueueItem {
    }

    /**
     * Synchronized on this queue, so the size check and the read of the first item see one
     * consistent list.
     */
    public final synchronized void ensureEmpty(ImageTask task) {
        if (this.items.size() > 0) {
            task.getClass();
            QueueItem item = this.items.get(0);
            item.getClass();
            // Fails with a NullPointerException while an item is still queued.
            throw null;
        }
    }
}
