/*
 * Rating listener that holds its target through a weak reference, so the target can still be
 * garbage collected.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import java.lang.ref.WeakReference;

public final class WeakRatingListener implements CCImageRatingView.RatingListener {
    public final WeakReference ref;

    public WeakRatingListener(WeakReference ref) {
        this.ref = ref;
    }
}
