/*
 * Connects task callbacks to the DownloadManager that owns the queue. onStart forwards a starting
 * task to the manager's taskListener. onFinish reports each result to the retry and select
 * callbacks, counts ORIGINAL results in mDataList, and removes the head of the pending queue
 * before starting the next one. It also refreshes the progress observer's toolbar title when the
 * observer is not visible, and sets downloadState back to WAITING once every counted task has
 * ended.
 */
package app.transfer2;

import app.dialog2.CameraError;

import java.util.LinkedList;
import java.util.Objects;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.ToolbarTitleUpdater;

public final class TaskListener implements ImageDownloadManager.Callback {
    public final DownloadManager.DownloadQueue queue;

    public TaskListener(DownloadManager.DownloadQueue dlQueue) {
        this.queue = dlQueue;
    }

    public final void onStart(ImageTask task) {
        DownloadManager.DownloadQueue downloadQueue = this.queue;
        DownloadManager downloadManager = downloadQueue.manager;
        if (downloadManager.taskListener != null) {
            downloadManager.taskListener.onItem(task);
        }
    }

    public final void onFinish(ImageTask task) {
        DownloadManager.DownloadQueue downloadQueue = this.queue;
        // The retry callback, when one is set, hears every result before any counting or early
        // return. It is null unless a caller sets it (finalize clears it).
        if (downloadQueue.manager.retryCallback != null) {
            downloadQueue.manager.retryCallback.call(task.errorCode, task.camera, task.originalQueue);
        }
        DownloadManager downloadManager = downloadQueue.manager;
        CameraError cameraError = task.errorCode;
        ImageTask.ImageVariant variant = task.originalQueue;
        boolean allDone = false;
        if (variant == ImageTask.ImageVariant.ORIGINAL) {
            DownloadManager.DownloadCounters counters = downloadManager.mDataList;
            // For ORIGINAL tasks, this and the block below add one to exactly one of received,
            // cancelled and errors. Code 1 with CANCELED counts as cancelled, an ERROR state with
            // a code other than 1 or 69 counts as an error, and anything else counts as received.
            boolean countedLater = cameraError.code == 1
                    ? task.state == ImageTask.TaskState.CANCELED
                    : task.state == ImageTask.TaskState.ERROR && cameraError.code != 69;
            synchronized (counters) {
                if (!countedLater) {
                    counters.received++;
                }
            }
            if (cameraError == CameraError.DEFAULT) {
                DownloadManager.DownloadCounters completedCounters = downloadManager.mDataList;
                synchronized (completedCounters) {
                    completedCounters.completed++;
                }
            } else if (cameraError.code == 69) {
                DownloadManager.DownloadQueue pendingQueue = downloadManager.queue;
                synchronized (pendingQueue) {
                    LinkedList<ImageTask> pending = pendingQueue.pending;
                    if (pending != null) {
                        pending.clear();
                        pendingQueue.running = false;
                        pendingQueue.current = null;
                    }
                }
                downloadManager.selectCallback.call(cameraError, task.camera, variant);
                return;
            }
        } else {
            downloadManager.getClass();
        }
        // This block runs for every variant, so non-ORIGINAL tasks can add to cancelled and errors
        // without adding to received.
        if (task.errorCode.code == 1) {
            if (task.state == ImageTask.TaskState.CANCELED) {
                DownloadManager.DownloadCounters counters = downloadManager.mDataList;
                synchronized (counters) {
                    counters.cancelled++;
                }
            }
        } else if (task.state == ImageTask.TaskState.ERROR) {
            DownloadManager.DownloadCounters counters = downloadManager.mDataList;
            synchronized (counters) {
                counters.errors++;
            }
        }
        DownloadManager.DownloadQueue downloadQueue4 = downloadManager.queue;
        // The head of pending is taken as the finished task and removed, running and current are
        // cleared, and processNext starts the next task only if any remain.
        if (downloadQueue4.pending.size() > 0) {
            synchronized (downloadQueue4) {
                downloadQueue4.pending.remove(0);
            }
        }
        downloadQueue4.current = null;
        downloadQueue4.running = false;
        if (downloadQueue4.pending != null && downloadQueue4.pending.size() > 0) {
            downloadQueue4.processNext();
        }
        synchronized (downloadManager.mDataList) {
        }
        downloadManager.mDataList.resetCounters();
        downloadManager.mDataList.flushCounters();
        // selectCallback is called without a null check, so it must be set before any task
        // finishes.
        downloadManager.selectCallback.call(cameraError, task.camera, variant);
        DownloadManager.DownloadObserver downloadObserver = downloadManager.progressCallback;
        if (downloadObserver != null) {
            DownloadManager.DownloadCounters downloadCounters = downloadManager.mDataList;

            downloadCounters.resetCounters();
            int i = downloadCounters.total;
            // progressCallback must be a CCImageActivity.DownloadProgressObserver, or this cast
            // throws.
            CCImageActivity.DownloadProgressObserver observer = (CCImageActivity.DownloadProgressObserver) downloadObserver;
            if (!observer.visible[0]) {
                CCImageActivity cCImageActivity = observer.owner;
                cCImageActivity.getClass();
                cCImageActivity.runOnUiThread(new ToolbarTitleUpdater(cCImageActivity));
            }
        }
        DownloadManager.DownloadCounters downloadCounters2 = downloadManager.mDataList;
        synchronized (downloadCounters2) {
            int total = downloadCounters2.total;
            // For example, a total of 3 with received 2 and errors 1 sets WAITING, while a total
            // of 0 never does.
            if (total != 0 && total == downloadCounters2.received + downloadCounters2.cancelled + downloadCounters2.errors) {
                allDone = true;
            }
        }
        if (allDone) {
            DownloadManager.DownloadState downloadState = DownloadManager.DownloadState.WAITING;
            Objects.toString(downloadState);
            downloadManager.downloadState = downloadState;
        }
    }
}
