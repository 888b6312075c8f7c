/*
 * Runnable that, when show is true, gives the edit activity an empty ImageCallback and then runs
 * the activity's back action. When show is false, it does nothing.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import app.image.listeners.ImageEditCallbacks;

public final class ImageCallbackSetter implements Runnable {
    public final ImageEditCallbacks editCallbacks;
    public final boolean show;


    public ImageCallbackSetter(ImageEditCallbacks editCallbacks, boolean show) {
        this.editCallbacks = editCallbacks;
        this.show = show;
    }

    @Override
    public final void run() {
        if (this.show) {
            CCImageActivity activity = editCallbacks.activity;
            // Replaces the callback before handleBackAction runs, so the back action sees the new,
            // empty one.
            activity.callback = new CCImageActivity.ImageCallback() {
            };
            CCImageActivity.handleBackAction(activity);
        }
    }
}
