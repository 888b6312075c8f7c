/*
 * Completes a cancelled transcode: once CancelWaitHandler's fetchFileInfo call reports back, its
 * task is marked canceled through ImageDownloadManager.cancelItem, whatever the result code.
 */
package app.transfer2;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.ResultCode;

public final class CancelCompletionHandler implements EOSCamera.ErrorCallback {
    public final CancelWaitHandler parent;

    public CancelCompletionHandler(CancelWaitHandler cancelWH) {
        this.parent = cancelWH;
    }

    @Override
    public final void onResult(ResultCode resultCode) {
        TranscodeCallback task = this.parent.task;
        ImageDownloadManager.cancelItem(task.manager, task.item, task.callback);
    }
}
