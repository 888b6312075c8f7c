/*
 * Finishes a resized-image download command the same way as the full-image listener, but records
 * save mode 4. On result 0 it stores the path, marks the item transferred and publishes event 51,
 * and it always forwards the result to the optional callback.
 */
package com.fenrovex.eos;


public final class ResizeImageDownloadListener implements CommandCallback {

    @Override
    public final void onComplete(AsyncCommand2 cmd) {
        if (this.command.result.code == 0) {
            // overwrite is always false here, so primaryName receives the saved path.
            this.command.item.setPath(this.overwrite ? 2 : 1, this.command.savedPath);
            this.command.item.setTransferState(4);
            this.command.item.setSaveMode(4);
            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, ((CameraCommand) cmd).camera, new CoreEvent(51, this.command.item));
        } else if (this.command.result.code == 268435974) {
            // For this result code the transfer state returns to 1 and the stored path is cleared.
            this.command.item.setTransferState(1);
            this.command.item.setPath(this.overwrite ? 2 : 1, null);
        } else {
            // Other failures give state 4 if either path is already set from an earlier download,
            // otherwise 1.
            this.command.item.setTransferState((this.command.item.getPrimaryName() != null || this.command.item.getSecondaryName() != null) ? 4 : 1);
        }
        if (this.callback != null) {
            EOSCamera.final_error_callback(this.callback, cmd.result);
        }
    }

    public final EOSDownloadResizeImageCommand command;
    public final EOSCamera camera;
    public final EOSCamera.ErrorCallback callback;
    public final boolean overwrite;

    public ResizeImageDownloadListener(EOSCamera eOSCamera, EOSDownloadResizeImageCommand command2, EOSCamera.ErrorCallback callback2) {
        this.camera = eOSCamera;
        this.command = command2;
        this.callback = callback2;
        this.overwrite = false;
    }
}
