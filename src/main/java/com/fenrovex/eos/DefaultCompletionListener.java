package com.fenrovex.eos;

public final class DefaultCompletionListener implements CommandCallback {
    public final EOSCamera camera;
    public final EOSCamera.ErrorCallback listener;

    /**
     * listener is always null, so onComplete never notifies anything.
     */
    public DefaultCompletionListener(EOSCamera camera) {
        this.camera = camera;
        this.listener = null;
    }

    @Override
    public final void onComplete(CommandCategory command) {
        if (listener != null) {
            camera.notifyError(listener, command.result);
        }
    }
}
