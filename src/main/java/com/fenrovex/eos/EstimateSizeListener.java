package com.fenrovex.eos;

import app.transfer2.TranscodeCallback;

public final class EstimateSizeListener implements CommandCallback {
    public final EOSCamera camera;
    public final EOSCamera.ResultCallback callback;

    public EstimateSizeListener(EOSCamera camera, TranscodeCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public final void onComplete(CommandCategory command) {
        // A null callback skips notification. The command must be an
        // EOSRequestEstimateTranscodeSizeCommand, or the cast throws.
        if (callback != null) {
            camera.notifyResult(
                    callback,
                    command.result,
                    ((EOSRequestEstimateTranscodeSizeCommand)command).size);
        }
    }
}
