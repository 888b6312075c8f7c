/*
 * Completion callback that releases the camera's busy and thumbnail counters according to its
 * action, then passes the command's result to an optional error callback.
 */
package com.fenrovex.eos;

public final class CounterCallback implements CommandCallback {
    public final int action;
    public final EOSCamera.ErrorCallback callback;
    public final EOSCamera camera;

    public CounterCallback(EOSCamera eOSCamera, int action, EOSCamera.ErrorCallback errorCallback) {
        this.camera = eOSCamera;
        this.action = action;
        this.callback = errorCallback;
    }

    @Override
    public final void onComplete(AsyncCommand2 asyncCommand2) {
        // Action 1 releases both counters, action 3 only busyCount and action 2 only thumbCount.
        // Any other action changes neither.
        if (this.action == 1) {
            synchronized (this) {
                this.camera.busyCount.getAndDecrement();
                this.camera.thumbCount.getAndDecrement();
            }
        } else if (this.action == 3) {
            this.camera.busyCount.getAndDecrement();
        } else if (this.action == 2) {
            this.camera.thumbCount.getAndDecrement();
        }
        EOSCamera.ErrorCallback errorCallback = this.callback;
        if (errorCallback != null) {
            this.camera.getClass();
            EOSCamera.final_error_callback(errorCallback, asyncCommand2.result);
        }
    }
}
