/*
 * Horizontally scrolling ruler: a ScaleRulerView sits inside one horizontal LinearLayout, is sized
 * to the ruler's desired length, and is scrolled so that the ruler's current value position
 * becomes the scroll offset. A size change sets the ruler's side margin to half the width and then
 * reruns updateScaleView on a later frame, while setScrollValue forwards a new value to the ruler.
 * Each scroll offset change, and each drag move, is passed to the rotate listener when one is set.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ui.RotateScrollListener;
import app.image.listeners.ScaleRulerView;
import ui.ScaleScrollListener;

public class CCScaleHorizontalScrollView extends HorizontalScrollView {
    // 目盛り内部Viewを格納するコンテナ
    public LinearLayout container = null;
    /**
     * Display density scale factor, read once in the constructor and used to turn the 15 dp
     * over-scroll limit into pixels.
     */
    public float density;

    /**
     * 移動スクロール时イベントのインタフェース
     */
    public RotateScrollListener rotateScrollListener = null;

    public static final int DEFAULT_INDEX = 0;

    public ScaleRulerView scaleView;

    public CCScaleHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        density = context.getResources().getDisplayMetrics().density;

        // 内部レイアウト追加
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        // A HorizontalScrollView holds a single direct child, so the ruler goes into this
        // container rather than being added directly.
        this.addView(container, params);

        // 各メモリ目盛用View
        scaleView = new ScaleRulerView(this.getContext(), attrs);
    }

    public void updateScaleView() {
        float desirLength = scaleView.getDesiredLength();

        // getWidth is an int and the desired length a float, so this path runs only when the
        // laid-out width already equals the desired length exactly; then a redraw is all that is
        // needed.
        if (scaleView.getWidth() == desirLength) {
            // 主動呼叫onDraw
            scaleView.invalidate();
        } else {
            // The ruler must be detached before it is added again, because addView on a view that
            // still has a parent throws IllegalStateException.
            container.removeAllViews();
            LinearLayout.LayoutParams scaleLP = new LinearLayout.LayoutParams(
                    (int) desirLength, LinearLayout.LayoutParams.MATCH_PARENT);
            container.addView(scaleView, scaleLP);
            requestLayout();
        }

        // Posted so the scroll runs after the layout pass; HorizontalScrollView clamps scrollTo to
        // its child's current width, so scrolling before the resized ruler is laid out could stop
        // short.
        this.post(new Runnable() {
            public void run() {
                final int position = scaleView.getValuePosition();
                scrollTo(position, 0);
            }
        });
    }

    /**
     * 設置移動スクロール时イベント
     * 
     * @param rotateScrollListener
     *            事件
     */
    public void setRotateScrollViewListener(RotateScrollListener rotateScrollListener) {
        this.rotateScrollListener = rotateScrollListener;
    }

    /**
     * 設定滾輪的目前值
     * 
     * @param wheelValue
     *            目前值
     */
    public void setScrollValue(int wheelValue) {
        scaleView.setScrollValue(wheelValue);
    }

    /**
     * 設置目盛と各目盛*
     * 
     * @param scaleScrollListener
     *            モニターイベント
     */
    public void setScaleScrollViewListener(ScaleScrollListener scaleScrollListener) {
        return;
    }

    public float getScaleAreaLength() {
        return scaleView.getScaleAreaLength();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the new width, e.g. 540 for a view 1080 pixels wide.
        scaleView.setSideMargin((float)w /  2);

        // Posted rather than called directly, so the re-layout that updateScaleView requests
        // happens after this size change completes.
        this.post(new Runnable() {
            @Override
            public void run() {
                updateScaleView();
            }
        });

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Both scroll changes and ACTION_MOVE report the offset.
        if (rotateScrollListener != null) {
            int scrollPosition = l;
            float lineMargin = scaleView.getLineMargin();
            rotateScrollListener.onScrollChanged(scrollPosition);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The ruler's value lists are emptied when the view leaves the window, and nothing in this
        // class refills them.
        scaleView.valuePositions.clear();
        scaleView.values.clear();

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (rotateScrollListener != null) {
                    // Read before super.onTouchEvent applies this move, so the listener gets the
                    // offset from before this drag step.
                    int scrollPosition = this.getScrollX();
                    float lineMargin = scaleView.getLineMargin() * DEFAULT_INDEX;
                    rotateScrollListener.onScrollChanged(scrollPosition);
                }
                break;
            default:
                break;
        }
        // The superclass result is returned so dragging still scrolls the view.
        return super.onTouchEvent(event);
    }

    /**
     * Empty override: no momentum scroll starts after a swipe, so the ruler moves only while
     * dragged or through scrollTo.
     */
    @Override
    public void fling(int velocityY) {
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // Only the horizontal over-scroll limit changes, to 15 dp; at density 3.0 that is 45
        // pixels.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                (int) (15 * density), maxOverScrollY, isTouchEvent);
    }
}
