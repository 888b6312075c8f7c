/*
 * Records the outcome of one finished task in the manager's finishedCounters and closes the task.
 * Success requests the item's image with 1 and counts a completion. Failure requests it with 2,
 * counts an error and marks the task with error 70. Either way the counters are reset and flushed
 * before finishTask runs.
 */
package app.transfer2;

import app.dialog2.CameraError;

public final class ResultHandler {
    public final DownloadManager manager;

    public final ImageTask task;

    public ResultHandler(DownloadManager manager, ImageTask task) {
        this.manager = manager;
        this.task = task;
    }

    public final void onResult(boolean success) {
        if (success) {
            this.manager.getClass();
            DownloadManager.requestImage(this.task.camera, 1);
            DownloadManager.DownloadCounters counters = this.manager.finishedCounters;
            // Counter updates lock the counters object, as TaskListener does for mDataList.
            synchronized (counters) {
                counters.completed++;
            }
        } else {
            this.manager.getClass();
            DownloadManager.requestImage(this.task.camera, 2);
            DownloadManager.DownloadCounters counters = this.manager.finishedCounters;
            synchronized (counters) {
                counters.errors++;
            }
            this.task.setError(CameraError.create(70));
        }
        synchronized (this.manager.finishedCounters) {
        }
        this.manager.finishedCounters.resetCounters();
        synchronized (this.manager.finishedCounters) {
        }
        this.manager.finishedCounters.flushCounters();
        this.manager.finishTask(this.task);
    }
}
