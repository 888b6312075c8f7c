/*
 * Sends a coded value to the SDK's GPS-tag attach call for this camera's handle. An SDK failure
 * becomes its error code, and any other exception becomes ERROR_FAILED.
 */
package com.fenrovex.eos;

class EOSAattachGpsTagInfoCommand extends CameraCommand {

    public final CodedValue info;

    public EOSAattachGpsTagInfoCommand(EOSCamera camera, CodedValue info) {
        super(camera);
        this.info = info;
    }

    @Override
    public void doWork() {
        try {
            // pass the command to the SDK
            int code = info.code;
            String value;
            // Only the string is read while holding the lock on info. The code field is read
            // before that, without the lock.
            synchronized (info) {
                value = info.value;
            }
            SdkException.checkResult(SDK.EdsAttachGpsTagInfo(camera.cameraHandle, code, value));
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
