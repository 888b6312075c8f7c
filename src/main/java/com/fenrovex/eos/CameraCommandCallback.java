/*
 * On completion of a property-data command, tells the camera which property changed, then hands
 * the command's result to an error callback if one is set.
 */
package com.fenrovex.eos;

public final class CameraCommandCallback implements CommandCallback {
    public final EOSCamera camera;
    public final EOSCamera.ErrorCallback callback;

    /**
     * Only this constructor is shown, and it leaves callback null, so instances built through it
     * only send the property-change notification.
     */
    public CameraCommandCallback(EOSCamera camera) {
        this.camera = camera;
        this.callback = null;
    }

    @Override
    public final void onComplete(AsyncCommand2 command) {
        // The cast requires every command given to this callback to be a GetPropertyDataCommand;
        // any other type throws ClassCastException.
        GetPropertyDataCommand getPropertyDataCommand = (GetPropertyDataCommand) command;
        this.camera.notifyPropertyChanged(getPropertyDataCommand.propertyId);
        EOSCamera.ErrorCallback errorCallback = this.callback;
        if (errorCallback != null) {
            ResultCode errorCode = command.result;
            EOSCamera.final_error_callback(errorCallback, errorCode);
        }
    }
}
