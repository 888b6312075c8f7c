/*
 * Completion callback for a cancel-download command that forwards the command's result code to an
 * error callback when one is present. The constructor sets that callback to null.
 */
package com.fenrovex.eos;

public final class EventCallback implements CommandCallback {
    public final EOSCamera.ErrorCallback callback;
    public final EOSCamera camera;

    public EventCallback(EOSCamera eOSCamera) {
        this.camera = eOSCamera;
        this.callback = null;
    }

    @Override
    public final void onComplete(AsyncCommand2 asyncCommand2) {
        // Throws ClassCastException if given any other command type.
        AsyncCommand2 cancelDownloadCommand = (CancelDownloadCommand) asyncCommand2;
        EOSCamera.ErrorCallback errorCallback = this.callback;
        if (errorCallback != null) {
            this.camera.getClass();
            EOSCamera.final_error_callback(errorCallback, cancelDownloadCommand.result);
        }
    }
}
