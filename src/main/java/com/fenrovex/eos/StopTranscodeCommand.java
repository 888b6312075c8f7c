/*
 * Asks the SDK to stop transcoding the given item on this camera's handle. An SDK error code
 * becomes result, and any other exception becomes ERROR_FAILED.
 */
package com.fenrovex.eos;

public final class StopTranscodeCommand extends CameraCommand {

    public final CameraItem item;

    public StopTranscodeCommand(EOSCamera camera, CameraItem item) {
        super(camera);
        this.item = item;
    }

    @Override public final void doWork() {
        try {
            SdkException.checkResult(SDK.EdsStopTranscode(camera.cameraHandle, item.dataRef));
        } catch (SdkException ce) {
            result = ce.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }

}
