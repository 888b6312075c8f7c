/*
 * Receives the file-size estimate from estimateFileSize and decides how a transcoded transfer
 * continues. A cancel requested in the meantime ends the task. A zero estimate falls back to
 * downloading the original. An estimate that ActivationNotifier maps to CameraError.DEFAULT starts
 * the transcode, and this object is shared with CancelWaitHandler and TranscodeProgressListener,
 * which reach the task through its fields.
 */
package app.transfer2;

import app.dialog2.CameraError;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.ResultCode;
import util.ActivationNotifier;

import java.util.Locale;

public final class TranscodeCallback implements EOSCamera.ResultCallback {
    public final ImageTask item;
    public final CameraItem image;
    public final ImageDownloadManager.Callback callback;
    public final ImageDownloadManager manager;

    public TranscodeCallback(ImageDownloadManager manager, ImageTask imageTask, ImageDownloadManager.Callback cb, CameraItem cameraItem) {
        this.manager = manager;
        this.item = imageTask;
        this.callback = cb;
        this.image = cameraItem;
    }

    @Override
    public final void onResult(ResultCode resultCode, Object obj) {
        // The value is unboxed only when the code is 0, so a null obj matters only on that path.
        Long l = (Long) obj;
        ImageTask task = this.item;
        if (task.state == ImageTask.TaskState.CANCELING || task.state == ImageTask.TaskState.CANCELED) {
            ImageDownloadManager.cancelItem(this.manager, task, this.callback);
            return;
        }
        // Codes 41 and 42 give errors 79 and 80; other nonzero codes leave the task unchanged.
        int i = resultCode.code;
        if (i == 0) {
            // Example: code 0 with estimate 0 sets DOWNLOADING, calls onStart and downloads the
            // original instead of transcoding.
            if (l.longValue() == 0) {
                String.format(Locale.US, "downloadTransCodeImage - EOS_ERR_TRANS_CODE_ESTIMATE_SIZE:%d", l);
                this.item.setState(ImageTask.TaskState.DOWNLOADING);
                ((TaskListener) this.callback).onStart(task);
                ImageDownloadManager.downloadOriginal(this.manager, task, this.callback);
                return;
            }
            if (ActivationNotifier.toCameraError(l) == CameraError.DEFAULT) {
                EOSCore.INSTANCE.camera.startTranscode(this.image, new CancelWaitHandler(this), new TranscodeProgressListener(this));
                return;
            }
            // Any other estimate sets error 69; for PUSH or NFC_TRANS transfers,
            // onBooleanUpdate(false) is also sent.
            CameraError create = CameraError.create(69);
            task.setError(create);
            ((TaskListener) this.callback).onFinish(task);
            if (task.transferType.equals(ImageTask.TransferType.PUSH) || task.transferType.equals(ImageTask.TransferType.NFC_TRANS)) {
                EOSCore.INSTANCE.camera.onBooleanUpdate(false);
            }
        } else if (i == 41) {
            task.setError(CameraError.create(79));
            ((TaskListener) this.callback).onFinish(task);
        } else if (i == 42) {
            task.setError(CameraError.create(80));
            ((TaskListener) this.callback).onFinish(task);
        }
    }
}
