package app.dialog;

import android.view.MotionEvent;
import android.view.View;

///
/// ダイアログ等の下にあるコンテンツが操作されないように全てのイベントを遮断する.
///
public final class TouchBlocker implements View.OnTouchListener {

    ///
    /// コンストラクタ.
    ///
    public TouchBlocker() {
        super();

    }   // public TouchBlocker() END.

    ///
    /// タッチイベント.
    ///
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch event, so nothing reaches views behind the one this
        // is set on.
        return true;

    }   // public boolean onTouch(View v, MotionEvent event) END.

}   // public final class TouchBlocker implements View.OnTouchListener END.
