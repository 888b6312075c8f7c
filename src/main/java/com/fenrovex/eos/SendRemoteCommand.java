/*
 * Sends commandId to the camera handle through EdsSendCommand with a zero parameter, and maps
 * failures into result; commandId is 1 unless changed before the command runs.
 */
package com.fenrovex.eos;

public final class SendRemoteCommand extends CameraCommand {

    public int commandId = 1;

    public SendRemoteCommand(EOSCamera camera) {
        super(camera);
    }

    @Override public final void doWork() {
        try {
            SdkException.checkResult(SDK.EdsSendCommand(camera.cameraHandle, commandId, 0));
        } catch (SdkException ce) {
            result = ce.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
