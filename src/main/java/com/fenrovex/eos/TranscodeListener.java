/*
 * Completion callback that passes the result and the command's item to EOSCamera.final_callback.
 * Because it casts the command, it fits only EOSStartTranscodeCommand instances.
 */
package com.fenrovex.eos;


public final class TranscodeListener implements CommandCallback {
    public final EOSCamera camera;
    public final EOSCamera.ResultCallback waitHandler;

    public TranscodeListener(EOSCamera camera, EOSCamera.ResultCallback waitHandler) {
        this.camera = camera;
        this.waitHandler = waitHandler;
    }

    @Override
    public final void onComplete(AsyncCommand2 command) {
        if (waitHandler != null) {
            EOSCamera.final_callback(waitHandler, command.result, ((EOSStartTranscodeCommand)command).item);
        }
    }
}
