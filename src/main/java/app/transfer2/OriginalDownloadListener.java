/*
 * Settles a task when its downloadOriginal call completes; tasks that are not current are ignored.
 * A CANCELED task is finished, and its file is deleted first for media type 3. A CANCELING task is
 * cancelled when the download succeeds. Any other successful task records its file name and the
 * DOWNLOADED state, and failure codes map to camera errors. preferTranscoded carries the flag that
 * downloadOriginal sets for non-push tasks.
 */
package app.transfer2;

import app.dialog2.CameraError;
import app.exif.ImageFiles;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.ResultCode;

public final class OriginalDownloadListener implements EOSCamera.ErrorCallback {
    public final ImageTask task;
    public final ImageDownloadManager.Callback callback;
    public final boolean preferTranscoded;
    public final String path;
    public final ImageDownloadManager manager;

    public OriginalDownloadListener(ImageDownloadManager manager, ImageTask imageTask, ImageDownloadManager.Callback cb, String str, boolean z) {
        this.manager = manager;
        this.task = imageTask;
        this.callback = cb;
        this.path = str;
        this.preferTranscoded = z;
    }

    @Override
    public final void onResult(ResultCode resultCode) {
        ImageTask.TaskState taskState = ImageTask.TaskState.DOWNLOADED;
        ImageTask task = this.task;
        if (ImageDownloadManager.isCurrent(this.manager, task)) {
            // Code 268435974 while the manager is RUNNING, for a non-push task, only reports
            // onFinish and leaves the state unchanged; every other combination is examined below.
            if (DownloadManager.getInstance().managerState != DownloadManager.ManagerState.RUNNING || task.isPush || resultCode.code != 268435974) {
                // A task already CANCELED is finished as it stands, whatever the code.
                if (task.state.equals(ImageTask.TaskState.CANCELED)) {
                    if (task.camera.mediaType == 3) {
                        ImageFiles.deleteFileIfExist(task.fileName);
                    }
                    ((TaskListener) this.callback).onFinish(task);
                } else {
                    // Mapping of nonzero codes: 2 gives error 85, 268435973 gives 69, 268435974
                    // cancels, and any other code except 5 gives 128.
                    int i = resultCode.code;
                    if (i == 0) {
                        // A cancel requested during the download takes priority over a successful
                        // result.
                        if (task.state.equals(ImageTask.TaskState.CANCELING)) {
                            ImageDownloadManager.cancelItem(this.manager, task, this.callback);
                            return;
                        }
                        // When a save path was given, that path becomes the task's fileName.
                        String str = this.path;
                        if (str != null) {
                            task.progress = 100;
                            task.setState(taskState);
                            task.fileName = str;
                        } else {
                            // With no save path, the file name comes from the camera item, and
                            // preferTranscoded picks the secondary name. A null name sets error 73
                            // and reports the task through onFinish.
                            String primaryName = this.preferTranscoded ? task.camera.getSecondaryName() : task.camera.getPrimaryName();
                            if (primaryName == null) {
                                task.setError(CameraError.create(73));
                                ((TaskListener) this.callback).onFinish(task);
                                return;
                            }
                            task.fileName = primaryName;
                            task.progress = 100;
                            task.setState(taskState);
                        }
                        ((TaskListener) this.callback).onFinish(task);
                    } else if (i == 2) {
                        task.setError(CameraError.create(85));
                        ((TaskListener) this.callback).onFinish(task);
                    } else if (i == 5) {
                        // no action for this result code
                    } else if (i == 268435973) {
                        task.setError(CameraError.create(69));
                        ((TaskListener) this.callback).onFinish(task);
                    } else if (i != 268435974) {
                        task.setError(CameraError.create(128));
                        ((TaskListener) this.callback).onFinish(task);
                    } else {
                        // Here 268435974 is handled as a cancel, and the file is deleted first for
                        // media type 3.
                        if (task.camera.mediaType == 3) {
                            ImageFiles.deleteFileIfExist(task.fileName);
                        }
                        task.setState(ImageTask.TaskState.CANCELED);
                        ((TaskListener) this.callback).onFinish(task);
                    }
                }
                this.manager.getClass();
            } else {
                ((TaskListener) this.callback).onFinish(task);
            }
        }
    }
}
