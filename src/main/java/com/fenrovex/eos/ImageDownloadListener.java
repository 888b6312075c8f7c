/*
 * Finishes an image download command. On result 0 it stores the saved path, marks the item
 * transferred and saved, and publishes event 51. It then passes the result to the optional error
 * callback.
 */
package com.fenrovex.eos;


public final class ImageDownloadListener implements CommandCallback {

    @Override
    public final void onComplete(AsyncCommand2 cmd) {
        if (this.command.result.code == 0) {
            // overwrite is always false here, so path slot 1, primaryName, receives the saved
            // path.
            this.command.item.setPath(this.overwrite ? 2 : 1, this.command.savedPath);
            this.command.item.setTransferState(4);
            this.command.item.setSaveMode(1 | 2);
            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, ((CameraCommand) cmd).camera, new CoreEvent(51, this.command.item));
        } else if (this.command.result.code == 268435974) {
            this.command.item.setTransferState(1);
            this.command.item.setPath(this.overwrite ? 2 : 1, null);
        } else {
            // Any other failure gives state 4 if the item already has either path from an earlier
            // download, else 1.
            this.command.item.setTransferState((this.command.item.getPrimaryName() != null || this.command.item.getSecondaryName() != null) ? 4 : 1);
        }
        if (this.callback != null) {
            EOSCamera.final_error_callback(this.callback, cmd.result);
        }
    }

    public final EOSDownloadImageCommand command;
    public final EOSCamera camera;
    public final EOSCamera.ErrorCallback callback;
    public final boolean overwrite;

    public ImageDownloadListener(EOSCamera eOSCamera, EOSDownloadImageCommand command2, EOSCamera.ErrorCallback callback2) {
        this.camera = eOSCamera;
        this.command = command2;
        this.callback = callback2;
        this.overwrite = false;
    }
}
