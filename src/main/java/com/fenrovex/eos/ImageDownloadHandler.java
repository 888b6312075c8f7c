/*
 * Completion handler for an image save command. Its onComplete sets the item's path, transfer
 * state and save mode from the save command's result code. On success it also publishes event 51
 * with the item. It then forwards the completed command's result to an optional error callback.
 */
package com.fenrovex.eos;

public final class ImageDownloadHandler implements CommandCallback {
    public final EOSCamera camera;
    public final EOSDownloadImageCommand downloadCommand;
    public final boolean flag;
    public final EOSCamera.ErrorCallback callback;

    /**
     * flag is always false here, so every setPath call below writes path slot 1.
     */
    public ImageDownloadHandler(EOSCamera camera, SaveImageCommand saveImageCommand, EOSCamera.ErrorCallback commandCompletionListener) {
        this.camera = camera;
        this.downloadCommand = saveImageCommand;
        this.flag = false;
        this.callback = commandCompletionListener;
    }

    @Override
    public final void onComplete(AsyncCommand2 command) {
        // The branch is chosen from the save command's own result, while the error callback gets
        // the result of the command passed to onComplete.
        int code = this.downloadCommand.result.code;
        if (code == 0) {
            // Code 0 stores the saved path and marks the item transferred (state 4, save mode 3).
            this.downloadCommand.item.setPath(this.flag ? 2 : 1, this.downloadCommand.savedPath);
            this.downloadCommand.item.setTransferState(4);
            this.downloadCommand.item.setSaveMode(3);
            CoreEvent event = new CoreEvent(51, this.downloadCommand.item);
            // The event is attributed to the camera of the completed command, so that command must
            // be a CameraCommand.
            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, ((CameraCommand) command).camera, event);
        } else if (code == 268435974) {
            this.downloadCommand.item.setTransferState(1);
            this.downloadCommand.item.setPath(this.flag ? 2 : 1, null);
        } else if (this.downloadCommand.item.getPrimaryName() == null && this.downloadCommand.item.getSecondaryName() == null) {
            this.downloadCommand.item.setTransferState(1);
        } else {
            this.downloadCommand.item.setTransferState(4);
        }
        EOSCamera.ErrorCallback errorCallback = this.callback;
        if (errorCallback != null) {
            ResultCode errorCode = command.result;
            EOSCamera.final_error_callback(errorCallback, errorCode);
        }
    }
}
