/*
 * Consumes every touch event delivered to the view it is attached to, so none is passed on.
 */
package app.image.listeners;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true; // Consume all touch events
    }
}
