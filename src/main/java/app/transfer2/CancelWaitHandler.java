/*
 * Receives the result of startTranscode for a TranscodeCallback's task and turns it into a final
 * task state. Results for a task that is no longer current are dropped. A task in CANCELING state
 * is finished through an extra fetchFileInfo round trip, which CancelCompletionHandler completes.
 * Otherwise the result code picks an error, a cancel or no action.
 */
package app.transfer2;

import app.dialog2.CameraError;
import app.exif.ImageFiles;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.ResultCode;

public final class CancelWaitHandler implements EOSCamera.ResultCallback {
    public final TranscodeCallback task;

    public CancelWaitHandler(TranscodeCallback transcodeCallback) {
        this.task = transcodeCallback;
    }

    @Override
    public final void onResult(ResultCode resultCode, Object obj) {
        CameraItem cameraItem = (CameraItem) obj;
        TranscodeCallback transcodeCallback = this.task;
        if (ImageDownloadManager.isCurrent(transcodeCallback.manager, transcodeCallback.item)) {
            ImageTask imageTask = transcodeCallback.item;
            if (imageTask.state == ImageTask.TaskState.CANCELING) {
                EOSCore.INSTANCE.camera.fetchFileInfo(imageTask.camera, new CancelCompletionHandler(this));
                return;
            }
            int i = resultCode.code;
            // Code 0 returns without finishing the task; the download after transcoding is started
            // by TranscodeProgressListener when progress reaches 100.
            if (i == 0) {
                return;
            }
            // Codes 268437508 and 268437507 map to camera errors 79 and 80 and finish the task.
            // Any other nonzero code except 268435974 is ignored, and the task keeps its current
            // state.
            if (i == 268437508) {
                imageTask.setError(CameraError.create(79));
                ((TaskListener) transcodeCallback.callback).onFinish(transcodeCallback.item);
                return;
            }
            if (i == 268437507) {
                imageTask.setError(CameraError.create(80));
                ((TaskListener) transcodeCallback.callback).onFinish(transcodeCallback.item);
                return;
            }
            if (i != 268435974) {
                return;
            }
            // Code 268435974 is handled as a cancel; for media type 3, the file at the task's
            // fileName is deleted before the state changes.
            if (imageTask.camera.mediaType == 3) {
                transcodeCallback.manager.getClass();
                ImageFiles.deleteFileIfExist(imageTask.fileName);
            }
            imageTask.setState(ImageTask.TaskState.CANCELED);
            ((TaskListener) transcodeCallback.callback).onFinish(transcodeCallback.item);
            transcodeCallback.manager.getClass();
        }
    }
}
