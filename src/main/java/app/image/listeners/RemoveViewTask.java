/*
 * Runnable that removes the activity's setting view from a given frame layout when it runs.
 */
package app.image.listeners;

import android.widget.FrameLayout;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class RemoveViewTask implements Runnable {
    public final CCImageActivity activity;
    public final FrameLayout layout;

    public RemoveViewTask(CCImageActivity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void run() {
        // settingView is read when the task runs, not when it is built, so whichever view the
        // field holds at that moment is removed.
        layout.removeView(activity.settingView);
    }
}
