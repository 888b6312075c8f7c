/*
 * Completion callback that passes a finished command's result to an error callback if one is set.
 * The constructor sets that callback to null, and unlike EventCallback any command type is
 * accepted.
 */
package com.fenrovex.eos;

public final class SaveClickListener implements CommandCallback {
    public final EOSCamera.ErrorCallback callback;
    public final EOSCamera camera;

    public SaveClickListener(EOSCamera eOSCamera) {
        this.camera = eOSCamera;
        this.callback = null;
    }

    @Override
    public final void onComplete(AsyncCommand2 asyncCommand2) {
        EOSCamera.ErrorCallback errorCallback = this.callback;
        if (errorCallback != null) {
            EOSCamera eOSCamera = this.camera;
            ResultCode resultCode = asyncCommand2.result;
            eOSCamera.getClass();
            EOSCamera.final_error_callback(errorCallback, resultCode);
        }
    }
}
