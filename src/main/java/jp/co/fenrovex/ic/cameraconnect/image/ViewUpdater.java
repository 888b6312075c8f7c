/*
 * Carries the showing view and return item from popView's worker thread, and posts an
 * UpdateRunnable to the view's UI handler to do the rebuild.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import com.fenrovex.eos.CameraItem;

public final class ViewUpdater implements Runnable {
    public final CCImageShowingView view;
    public final CameraItem item;

    public ViewUpdater(final CCImageShowingView view, final CameraItem item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public final void run() {
        this.view.getHandler().post(new UpdateRunnable(this));
    }
}
