/*
 * Turns the camera's result for one transfer into a final task state and reports it once through
 * the TaskListener callback. A result for a task that ImageDownloadManager.isCurrent rejects is
 * dropped with no call. A success with a primary file name marks the task DOWNLOADED at 100
 * percent, and a success while CANCELING is handed to cancelItem instead of finishing. Other codes
 * map to CANCELED or to error 69, 71 or 128.
 */
package app.transfer2;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.ResultCode;

import app.dialog2.CameraError;

public final class FormatCallback implements EOSCamera.ErrorCallback {
    public final ImageDownloadManager manager;
    public final ImageTask task;
    /**
     * Holds the CameraItem whose primary name becomes the task's file name.
     */
    public final CameraItem camera;

    /**
     * Every finish path casts this to TaskListener, so only a TaskListener may be passed in.
     */
    public final ImageDownloadManager.Callback callback;

    public FormatCallback(ImageDownloadManager imageDownloadManager, ImageTask task, ImageDownloadManager.Callback callback, CameraItem item) {
        this.manager = imageDownloadManager;
        this.task = task;
        this.callback = callback;
        this.camera = item;
    }

    @Override
    public final void onResult(ResultCode resultCode) {
        boolean canceled;
        if (ImageDownloadManager.isCurrent(this.manager, this.task)) {
            // The early finish fires only when the manager is RUNNING, the task is not a push and
            // the code is 0x10000206, and it leaves the state unchanged. With the manager in any
            // other state, that same code reaches the switch and sets CANCELED.
            if (!(DownloadManager.getInstance().managerState != DownloadManager.ManagerState.RUNNING || this.task.isPush || resultCode.code != 0x10000206)) {
                ((TaskListener) this.callback).onFinish(this.task);
                return;
            }
            // An already CANCELED task is reported as it stands, whatever the code.
            canceled = this.task.state.equals(ImageTask.TaskState.CANCELED);
            ImageDownloadManager.Callback callback;
            if (canceled) {
                callback = this.callback;
                ((TaskListener) callback).onFinish(this.task);
                return;
            }
            switch (resultCode.code) {
                case 0:
                    // A cancel requested during the transfer wins over the success, and onFinish
                    // is not called here.
                    canceled = this.task.state.equals(ImageTask.TaskState.CANCELING);
                    if (canceled) {
                        ImageDownloadManager.cancelItem(this.manager, this.task, this.callback);
                        return;
                    }
                    String str = this.camera.getPrimaryName();
                    if (str != null) {
                        this.task.progress = 100;
                        this.task.setState(ImageTask.TaskState.DOWNLOADED);
                        this.task.fileName = str;
                        ((TaskListener) this.callback).onFinish(this.task);
                    } else {
                        this.task.setError(CameraError.create(71));
                        ((TaskListener) this.callback).onFinish(this.task);
                    }
                    break;
                case 0x10000206:
                    this.task.setState(ImageTask.TaskState.CANCELED);
                    callback = this.callback;
                    ((TaskListener) callback).onFinish(this.task);
                    break;
                case 0x10000205:
                    CameraError cameraError = CameraError.create(69);
                    this.task.setError(cameraError);
                    callback = this.callback;
                    ((TaskListener) callback).onFinish(this.task);
                    break;
                default:
                    this.task.setError(CameraError.create(128));
                    ((TaskListener) this.callback).onFinish(this.task);
                    break;
            }
            this.manager.getClass();
        }
    }
}
