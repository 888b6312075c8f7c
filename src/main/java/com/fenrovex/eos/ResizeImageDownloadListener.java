package com.fenrovex.eos;

import app.transfer2.FormatCallback;

/**
 * Same flow as ImageDownloadListener, but a successful resized download sets saveMode 4.
 */
public final class ResizeImageDownloadListener implements CommandCallback {

    @Override
    public final void onComplete(AsyncCommand2 cmd) {
        if (this.command.result.code == 0) {
            this.command.item.setPath(this.overwrite ? 2 : 1, this.command.savedPath);
            this.command.item.setTransferState(4);
            this.command.item.setSaveMode(4);
            EventDispatcher.instance.publish(EventData.EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) cmd).camera, new EventData(51, this.command.item));
        } else if (this.command.result.code == 268435974) {
            this.command.item.setTransferState(1);
            this.command.item.setPath(this.overwrite ? 2 : 1, null);
        } else {
            this.command.item.setTransferState((this.command.item.getPrimaryName() != null || this.command.item.getSecondaryName() != null) ? 4 : 1);
        }
        if (this.callback != null) {
            EOSCamera.deliverResult(this.callback, cmd.result);
        }
    }

    public final EOSDownloadResizeImageCommand command;
    public final EOSCamera camera;
    public final EOSCamera.ErrorCallback callback;
    public final boolean overwrite;

    public ResizeImageDownloadListener(EOSCamera eOSCamera, EOSDownloadResizeImageCommand command2, FormatCallback callback2) {
        this.camera = eOSCamera;
        this.command = command2;
        this.callback = callback2;
        this.overwrite = false;
    }
}
