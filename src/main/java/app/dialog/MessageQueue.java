/*
 * Holds pending dialog messages in one lazily created shared list. Entries are taken from the head
 * and added at the tail, or at a chosen index so a caller can place one ahead of others. Reading
 * or removing from an empty list returns null instead of throwing.
 */
package app.dialog;

import java.util.ArrayList;

public final class MessageQueue {
    public static MessageQueue instance = null;
    public static MessageQueue getInstance() {
        if (instance == null) {
            instance = new MessageQueue();
        }
        return instance;
    }

    public MessageQueue() {
        items = new ArrayList();
    }

    public ArrayList items;

    public final PendingMessage peek() {
        if (items.size() > 0) {
            return (PendingMessage) items.get(0);
        }
        return null;
    }

    /**
     * Returns the index of the first entry whose owner is PRIORITY_VIEW, or -1 when no entry
     * matches.
     */
    public final int indexOfViewPriority() {
        for (int i = 0, e = items.size(); i < e; ++i) {
            if(((PendingMessage)items.get(i)).owner == Priority.PRIORITY_VIEW) {
                return i;
            }
        }
        return -1;
    }

    public final PendingMessage poll() {
        if (items.size() > 0) {
            return (PendingMessage) items.remove(0);
        }
        return null;
    }

    public final void add(PendingMessage pm) {
        items.add(pm);
    }

    public final void add(int index, PendingMessage pm) {
        items.add(index, pm);
    }

    public final int size() {
        return items.size();
    }
}
