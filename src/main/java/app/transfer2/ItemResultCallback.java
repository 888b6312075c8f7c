/*
 * Camera callback that ignores the result code it receives and always reports success, as
 * CameraError.DEFAULT, for its item to the CompletionForwarder it was built with; it does nothing
 * when that forwarder is null.
 */
package app.transfer2;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.ResultCode;

import app.dialog2.CameraError;

public final class ItemResultCallback implements EOSCamera.ErrorCallback {
    public final CameraItem camera;
    public final DownloadManager manager;

    public final DownloadManager.ProgressListener progressListener;

    public ItemResultCallback(DownloadManager manager, CompletionForwarder compForwarder, CameraItem pcamera) {
        this.manager = manager;
        this.progressListener = compForwarder;
        this.camera = pcamera;
    }

    @Override
    public final void onResult(ResultCode resultCode) {
        DownloadManager.ProgressListener listener = this.progressListener;
        if (listener != null) {
            listener.onComplete(CameraError.DEFAULT, this.camera);
        }
    }
}
