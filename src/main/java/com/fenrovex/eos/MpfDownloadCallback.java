/*
 * Completion callback for an MPF image download. It updates the downloaded item's path, transfer
 * state and save mode from the command's result, publishes an event on success, and then forwards
 * the result to an optional error callback.
 */
package com.fenrovex.eos;

public final class MpfDownloadCallback implements CommandCallback {
    public final boolean alternate;
    public final EOSCamera.ErrorCallback callback;
    public final EOSCamera camera;
    public final DownloadMpfImageCommand state;

    public MpfDownloadCallback(EOSCamera eOSCamera, DownloadMpfImageCommand downloadMpfImageCommand, EOSCamera.ErrorCallback completionCallback) {
        this.camera = eOSCamera;
        this.state = downloadMpfImageCommand;
        this.alternate = false;
        this.callback = completionCallback;
    }

    @Override
    public final void onComplete(AsyncCommand2 asyncCommand2) {
        if (this.state.result.code == 0) {
            // Path slot 1 is used unless alternate is set, and the constructor sets alternate to
            // false.
            this.state.item.setPath(!this.alternate ? 1 : 2, this.state.savedPath);
            this.state.item.setTransferState(4);
            this.state.item.setSaveMode(5);
            CoreEvent coreEvent = new CoreEvent(53, this.state.item);
            // The camera is taken from the finished command, which must be a CameraCommand.
            EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, ((CameraCommand) asyncCommand2).camera, coreEvent);
        } else if (this.state.result.code == 268435974) {
            this.state.item.setTransferState(1);
            this.state.item.setPath(!this.alternate ? 1 : 2, null);
        } else {
            // On any other failure the item counts as transferred (4) if either name is known, and
            // otherwise it returns to 1.
            this.state.item.setTransferState(this.state.item.getPrimaryName() != null || this.state.item.getSecondaryName() != null ? 4 : 1);
        }
        EOSCamera.ErrorCallback errorCallback = this.callback;
        if (errorCallback != null) {
            this.camera.getClass();
            EOSCamera.final_error_callback(errorCallback, asyncCommand2.result);
        }
    }
}
