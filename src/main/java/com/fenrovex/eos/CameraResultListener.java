/*
 * Completion callback for a camera command: when the command finishes, it passes the command's
 * result code and the stored error callback to EOSCamera.final_error_callback, and does nothing
 * when that callback field is null.
 */
package com.fenrovex.eos;

public final class CameraResultListener implements CommandCallback {
    public final EOSCamera camera;
    public final EOSCamera.ErrorCallback callback;
    
    public CameraResultListener(final EOSCamera camera) {
        this.camera = camera;
        this.callback = null;
    }
    
    @Override
    public final void onComplete(final AsyncCommand2 command) {
        EOSCamera.ErrorCallback cb = this.callback;
        if (null != cb) {
            final ResultCode result = command.result;
            EOSCamera.final_error_callback(cb, result);
        }
    }
}
