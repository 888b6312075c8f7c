/*
 * Camera command that tells the SDK a save has finished for the given handle and flags, and
 * records any SDK failure in result.
 */
package com.fenrovex.eos;

public final class SaveCompleteTask extends CameraCommand {
    public final long handle;
    public final int saveFlags;

    public SaveCompleteTask(EOSCamera eOSCamera, long handle, int saveFlags) {
        super(eOSCamera);
        this.handle = handle;
        this.saveFlags = saveFlags;
    }

    @Override
    public final void doWork() {
        try {
            // Uses the handle passed to the constructor rather than the camera's own handle.
            SdkException.checkResult(SDK.EdsNotifySaveComplete(this.handle, this.saveFlags));
        } catch (SdkException e) {
            this.result = e.error;
        } catch (Exception e) {
            this.result = ResultCode.ERROR_FAILED;
        }
    }
}
