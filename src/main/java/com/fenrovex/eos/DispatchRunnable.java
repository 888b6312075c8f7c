/*
 * Runnable that holds a camera and a handle and passes both to EOSCamera.retryRelease when run.
 */
package com.fenrovex.eos;

public final class DispatchRunnable implements Runnable {

    public final EOSCamera camera;
    public final long handle;

    public DispatchRunnable(EOSCamera camera, long handle) {
        this.camera = camera;
        this.handle = handle;
    }

    @Override public final void run() {
        EOSCamera.retryRelease(camera, handle);
    }

}
