/*
 * Completion callback that passes the finished command's result to EOSCamera.final_error_callback
 * when an error callback was given, and does nothing when it is null.
 */
package com.fenrovex.eos;

public final class CompletionListener implements CommandCallback {
    public final EOSCamera camera;
    public final EOSCamera.ErrorCallback listener;

    public CompletionListener(EOSCamera camera, EOSCamera.ErrorCallback listener) {
        this.camera = camera;
        this.listener = listener;
    }

    @Override
    public final void onComplete(AsyncCommand2 command) {
        if (listener != null) {
            EOSCamera.final_error_callback(listener, command.result);
        }
    }
}
