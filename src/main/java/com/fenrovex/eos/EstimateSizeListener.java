/*
 * Completion callback that hands the command's result and transcodeSize to
 * EOSCamera.final_callback. Because it casts the command, it must be attached only to an
 * EOSRequestEstimateTranscodeSizeCommand.
 */
package com.fenrovex.eos;


public final class EstimateSizeListener implements CommandCallback {
    public final EOSCamera camera;
    public final EOSCamera.ResultCallback callback;

    public EstimateSizeListener(EOSCamera camera, EOSCamera.ResultCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public final void onComplete(AsyncCommand2 command) {
        if (callback != null) {
            EOSCamera.final_callback(
                    callback,
                    command.result,
                    ((EOSRequestEstimateTranscodeSizeCommand)command).transcodeSize);
        }
    }
}
