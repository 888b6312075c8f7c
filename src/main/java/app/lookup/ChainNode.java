/*
 * Holds one node's ordering keys, position and a small listener set, and pushes updates to those
 * listeners once its value is settled. Listeners are added without duplicates and removed with
 * their order kept. advance and flush each notify every current listener once and then empty the
 * set. reset returns a node to its default state so it can be reused.
 */
package app.lookup;

import java.util.Arrays;

public final class ChainNode implements Comparable {
    public int type;
    public int priority = -1;
    public int index = -1;
    public int state = 0;
    public float position;
    public boolean finished = false;
    public float[] baseMatrix = new float[9];
    public float[] resultMatrix = new float[9];

    public NodeListener[] listeners = new NodeListener[16];
    public int listenerCount = 0;
    public int pass = 0;
    public boolean dirty;

    public ChainNode(int type) {
        this.type = type;
    }

    @Override
    public final int compareTo(Object other) {
        // Orders nodes by ascending priority; for example, priorities 3 and 7 give 3 - 7 = -4, so
        // the first node sorts earlier.
        return this.priority - ((ChainNode) other).priority;
    }

    /**
     * Ignores a listener that is already present, compared by identity; when all slots are full
     * the array doubles, so a 17th listener grows it from 16 to 32.
     */
    public final void addListener(NodeListener listener) {
        for (int i = 0; i < this.listenerCount; i++) {
            if (this.listeners[i] == listener) {
                return;
            }
        }
        if (this.listenerCount >= this.listeners.length) {
            NodeListener[] oldListeners = this.listeners;
            this.listeners = (NodeListener[]) Arrays.copyOf(oldListeners, oldListeners.length * 2);
        }
        NodeListener[] currentListeners = this.listeners;
        int count = this.listenerCount;
        this.listenerCount = count + 1;
        currentListeners[count] = listener;
    }

    /**
     * Shifts every later entry down one slot so order is kept, then shrinks the count; a listener
     * not in the set leaves it unchanged.
     */
    public final void removeListener(NodeListener listener) {
        int count = this.listenerCount;
        int i = 0;
        while (i < count) {
            if (this.listeners[i] == listener) {
                while (i < count - 1) {
                    NodeListener[] currentListeners = this.listeners;
                    int next = i + 1;
                    currentListeners[i] = currentListeners[next];
                    i = next;
                }
                this.listenerCount--;
                return;
            }
            i++;
        }
    }

    public final void reset() {
        int i;
        this.type = 5;
        this.state = 0;
        this.priority = -1;
        this.index = -1;
        this.position = 0.0f;
        this.finished = false;
        for (i = 0; i < this.listenerCount; i++) {
            this.listeners[i] = null;
        }
        this.listenerCount = 0;
        this.pass = 0;
        this.dirty = false;
        Arrays.fill(this.resultMatrix, 0.0f);
    }

    /**
     * Listeners are notified using the count read beforehand, and the count is then zeroed so they
     * are not notified again; the array slots keep their references.
     */
    public final void advance(CameraSession cameraSession, float value) {
        this.position = value;
        this.finished = true;
        int count = this.listenerCount;
        this.index = -1;
        for (int i = 0; i < count; i++) {
            this.listeners[i].updateFromNode(cameraSession, this, false);
        }
        this.listenerCount = 0;
    }

    public final void flush(CameraSession cameraSession, NodeListener replacement) {
        int count = this.listenerCount;
        for (int i = 0; i < count; i++) {
            this.listeners[i].updateFromListener(cameraSession, replacement, false);
        }
        this.listenerCount = 0;
    }

    public final String toString() {
        return "" + this.priority;
    }
}
