/*
 * Handles an ImageManager result for an image activity. Result code 1 points the owner's showing
 * view at imageActivity, sets the view up, dismisses progress, posts a NoImageTextUpdater to the
 * UI thread and refreshes the UI. Any other code finishes the owner.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import app.dialog2.CameraError;
import app.image.listeners.NoImageTextUpdater;

import java.lang.ref.WeakReference;

public final class ActivityStateListener implements ImageManager.ResultCallback
{
    public final CCImageActivity owner;
    public final CCImageActivity imageActivity;

    public ActivityStateListener(CCImageActivity owner, CCImageActivity imageActivity)
    {
        this.owner = owner;
        this.imageActivity = imageActivity;
    }

    @Override
    public void onResult(CameraError cameraError)
    {
        if (cameraError.code == 1)
        {
            // A weak reference, so the showing view does not keep the image activity reachable on
            // its own.
            this.owner.showingView.activityRef = new WeakReference<>(this.imageActivity);
            this.owner.showingView.setupView(null);
            this.owner.dismissProgress(true);

            this.owner.runOnUiThread(new NoImageTextUpdater(this.owner));
            this.owner.refreshUi();
        }
        else
            this.owner.finish();
    }
}
