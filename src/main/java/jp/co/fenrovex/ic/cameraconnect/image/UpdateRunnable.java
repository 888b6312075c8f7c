/*
 * Runs on the UI handler after popView: it rebuilds the showing view for the remembered item, then
 * refreshes the activity if it still exists.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

public final class UpdateRunnable implements Runnable {
    public final ViewUpdater updater;

    public UpdateRunnable(final ViewUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void run() {
        this.updater.view.setupView(this.updater.item);

        CCImageActivity activity = updater.view.activityRef.get();
        if (activity == null) {
            return;
        }
        activity.refreshView();
    }
}
