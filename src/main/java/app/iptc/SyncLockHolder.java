/*
 * Holds a single static Object shared across classes for use as a synchronization monitor.
 */
package app.iptc;

public final class SyncLockHolder {

    public static Object lock = new Object();
}
