/*
 * Touch listener that reports every touch as handled, so the view's own touch handling and its
 * parents never receive the event.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
