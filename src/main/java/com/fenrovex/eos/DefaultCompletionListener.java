/*
 * Completion callback built from a camera alone; the constructor fixes listener to null, and
 * onComplete forwards a result only when listener is non-null.
 */
package com.fenrovex.eos;

public final class DefaultCompletionListener implements CommandCallback {
    public final EOSCamera camera;
    public final EOSCamera.ErrorCallback listener;

    public DefaultCompletionListener(EOSCamera camera) {
        this.camera = camera;
        this.listener = null;
    }

    @Override
    public final void onComplete(AsyncCommand2 command) {
        if (listener != null) {
            EOSCamera.final_error_callback(listener, command.result);
        }
    }
}
