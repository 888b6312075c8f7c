/*
 * Touch handler for the rating strip over the previewed image. It maps the touch position to a
 * rating index with getRatingAt. On down and move it only updates the displayed rating. On up it
 * records a pending rating and applies it, either at once or after 1500 ms. A later down gesture
 * cancels that delayed apply if it is for the same item, or applies it at once if it is for a
 * different item.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.MotionEvent;
import android.view.View;

import com.fenrovex.eos.CameraItem;

import app.lookup.ErrorCodes;

import java.util.Locale;

public final class RatingTouchListener implements View.OnTouchListener {
    public final CCImageRatingView view;

    public RatingTouchListener(CCImageRatingView view) {
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        CameraItem item = ImageManager.instance.previewImage;
        // Shows the overlay on every event, even when no preview image exists.
        this.view.overlay.setVisibility(View.VISIBLE);
        if (item != null) {
            int x;
            int y;
            final int rating;
            int action = motionEvent.getAction();
            // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE.
            if (action != 0) {
                if (action == 1) {
                    view.pendingItem = item;
                    x = (int) motionEvent.getX();
                    y = (int) motionEvent.getY();

                    // Index 0 to 5 becomes pendingRating 1 to 6, so index 2 gives 3. Any other
                    // index leaves pendingRating as it was.
                    rating = CCImageRatingView.getRatingAt(view, x, y);
                    // With no rating bar, the lift records pendingItem but applies nothing.
                    if (view.ratingBar != null) {
                        switch (rating) {
                            case 0:
                                view.pendingRating = 1;
                                break;
                            case 1:
                                view.pendingRating = 2;
                                break;
                            case 2:
                                view.pendingRating = 3;
                                break;
                            case 3:
                                view.pendingRating = 4;
                                break;
                            case 4:
                                view.pendingRating = 5;
                                break;
                            case 5:
                                view.pendingRating = 6;
                                break;
                        }
                        int value = view.pendingRating;
                        int state = ImageManager.getStatus(item).code;
                        // Items whose status code is the same as 1 and that are not synthetic get
                        // the 1500 ms delay, so a new touch can still replace or flush the rating
                        // before it is applied.
                        if (ErrorCodes.isSame(state, 1) && !item.synthetic) {
                            view.handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    view.applyRating(value, item);
                                }
                            }, 1500L);
                        } else {
                            view.applyRating(value, item);
                        }
                        String.format(Locale.US, "SelectRating:%d", rating);
                    }
                } else if (action == 2) {
                    x = (int) motionEvent.getX();
                    y = (int) motionEvent.getY();
                    rating = CCImageRatingView.getRatingAt(view, x, y);
                    view.setRatingTo(rating);
                }
            } else {
                // A new touch on the same item drops the delayed apply, and the new gesture's lift
                // sets the rating again.
                if (item == view.pendingItem) {
                    if (view.handler != null) {
                        // removeCallbacksAndMessages(null) clears everything queued on this
                        // handler, not only the rating runnable.
                        view.handler.removeCallbacksAndMessages(null);
                        view.pendingItem = null;
                        view.pendingRating = 0;
                    }
                } else {
                    if (view.handler != null) {
                        view.handler.removeCallbacksAndMessages(null);
                        // Touching a different item applies the previous item's pending rating at
                        // once, so it is not lost.
                        if (view.pendingItem != null && view.pendingRating != 0) {
                            view.applyRating(view.pendingRating, view.pendingItem);
                        }
                    }

                    view.pendingItem = null;
                    view.pendingRating = 0;
                }

                x = (int) motionEvent.getX();
                y = (int) motionEvent.getY();

                rating = CCImageRatingView.getRatingAt(view, x, y);
                this.view.setRatingTo(rating);
            }
        }

        // Returns true, consuming every event so that the view keeps receiving the move and up
        // events of the gesture.
        return true;
    }
}
