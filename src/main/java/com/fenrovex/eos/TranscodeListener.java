package com.fenrovex.eos;

import app.transfer2.CancelWaitHandler;

public final class TranscodeListener implements CommandCallback {
    public final EOSCamera camera;
    public final EOSCamera.ResultCallback waitHandler;

    public TranscodeListener(EOSCamera camera, CancelWaitHandler waitHandler) {
        this.camera = camera;
        this.waitHandler = waitHandler;
    }

    @Override
    public final void onComplete(CommandCategory command) {
        // Skipped when no handler was given. The command must be an EOSStartTranscodeCommand, and
        // its item is passed along with the result.
        if (waitHandler != null) {
            camera.notifyResult(waitHandler, command.result, ((EOSStartTranscodeCommand)command).item);
        }
    }
}
