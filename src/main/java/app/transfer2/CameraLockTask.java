/*
 * Runnable that, while the camera is connected, releases a normal lock if the camera holds at
 * least one; the only constructor sets locking to false, so run always takes the unlock path.
 */
package app.transfer2;

import com.fenrovex.eos.EOSCamera;

public final class CameraLockTask implements Runnable {
    public final DownloadManager manager;
    public final boolean locking;

    public final EOSCamera camera;

    public CameraLockTask(DownloadManager manager, EOSCamera camera) {
        this.manager = manager;
        this.camera = camera;
        this.locking = false;
    }

    @Override
    public final void run() {
        if (this.camera.connected) {
            if (this.locking) {
                if (this.camera.lockCount == 0) {
                    this.camera.lock();
                }
            } else if (this.camera.lockCount > 0) {
                this.camera.unlock(EOSCamera.LockType.EOS_LOCK_TYPE_NOMAL);
            }
        }
    }
}
