/*
 * Relays download progress for a full-image download started by
 * ImageDownloadManager.downloadOriginal. Each count is copied into the task, the state is set to
 * DOWNLOADING and onStart is called, so onStart fires once per progress update. Updates for a task
 * that is not current are ignored.
 */
package app.transfer2;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

public final class DownloadProgressListener implements EOSCamera.ProgressListener {
    public final ImageDownloadManager.Callback callback;
    public final ImageTask task;
    public final ImageDownloadManager manager;

    public DownloadProgressListener(ImageDownloadManager manager, ImageTask imageTask, ImageDownloadManager.Callback cb) {
        this.manager = manager;
        this.task = imageTask;
        this.callback = cb;
    }

    @Override
    public final void onProgress(int count) {
        ImageTask task = this.task;
        if (ImageDownloadManager.isCurrent(this.manager, task)) {
            DownloadManager.getInstance();
            task.progress = count;
            task.setState(ImageTask.TaskState.DOWNLOADING);
            ((TaskListener) this.callback).onStart(task);
            // For a push task whose transfer type is PUSH or NFC_TRANS, the same count is passed
            // to requestVolumeInfo, but only when a camera exists and is connected.
            if (task.isPush && (task.transferType.equals(ImageTask.TransferType.PUSH) || task.transferType.equals(ImageTask.TransferType.NFC_TRANS))) {
                EOSCore eOSCore = EOSCore.INSTANCE;
                EOSCamera eOSCamera = eOSCore.camera;
                if (eOSCamera != null && eOSCamera.connected) {
                    eOSCamera.requestVolumeInfo(count);
                }
            }
        }
    }
}
