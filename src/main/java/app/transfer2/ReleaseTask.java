/*
 * Runnable holding a DownloadManager; its run only dereferences the manager and changes no state.
 */
package app.transfer2;

public final class ReleaseTask implements Runnable {
    public final DownloadManager manager;

    public ReleaseTask(DownloadManager downloadManager) {
        this.manager = downloadManager;
    }

    @Override
    public final void run() {
        this.manager.getClass();
    }
}
