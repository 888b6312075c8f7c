/*
 * Wraps another ImageManager.ResultCallback and passes each result to it unchanged.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import app.dialog2.CameraError;

public final class DelegatingStateListener implements ImageManager.ResultCallback
{
    public final ImageManager.ResultCallback delegate;

    public DelegatingStateListener(ImageManager.ResultCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResult(CameraError cameraError) {
        this.delegate.onResult(cameraError);

        int error = cameraError.code;
    }
}
