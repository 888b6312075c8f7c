/*
 * Tells the camera to disconnect, and turns any failure into a result code.
 */
package com.fenrovex.eos;

class EOSDisConnectCameraCommand extends CameraCommand {

    public Integer connectionId;

    public EOSDisConnectCameraCommand(EOSCamera camera, Integer id) {
        super(camera);
        this.connectionId = id;
    }

    /**
     * Disconnects the EOSCamera object.
     */
    @Override
    public void doWork() {

        // The result is set only on failure, so a success leaves the result as it already was.
        try {
            // ask the camera to disconnect
            camera.disconnect();
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
