/*
 * Sends a status command with the id and parameter given at construction to the camera handle
 * through EdsSendStatusCommand. An SDK error code becomes result, and any other exception becomes
 * ERROR_FAILED.
 */
package com.fenrovex.eos;

public final class SendStatusCommand extends CameraCommand {

    public int commandId;
    public int param;

    public SendStatusCommand(EOSCamera camera, int commandId, int param) {
        super(camera);
        this.commandId = commandId;
        this.param = param;
    }

    @Override public final void doWork() {
        try {
            SdkException.checkResult(SDK.EdsSendStatusCommand(camera.cameraHandle, commandId, param));
        } catch (SdkException ce) {
            result = ce.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
