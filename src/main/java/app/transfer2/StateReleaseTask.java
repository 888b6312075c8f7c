/*
 * Runnable bound to a DownloadManager whose run only dereferences that manager and changes no
 * state.
 */
package app.transfer2;

public final class StateReleaseTask implements Runnable {
    public final DownloadManager manager;

    public StateReleaseTask(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.getClass();
    }
}
