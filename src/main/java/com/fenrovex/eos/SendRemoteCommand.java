package com.fenrovex.eos;

public final class SendRemoteCommand extends BaseCameraCommand {

    /**
     * Defaults to 1 and is read when doWork runs. The extra argument sent is always 0.
     */
    public int commandId = 1;

    public SendRemoteCommand(EOSCamera camera) {
        super(camera);
    }

    @Override public final void doWork() {
        try {
            CameraException.checkResult(SDK.EdsSendCommand(camera.cameraHandle, commandId, 0));
        } catch (CameraException ce) {
            result = ce.error;
        } catch (Exception e) {
            result = ErrorCode.ERROR_FAILED;
        }
    }
}
