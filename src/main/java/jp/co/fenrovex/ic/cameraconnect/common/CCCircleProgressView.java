/*
 * Draws a white anti-aliased stroked arc whose sweep follows a stored percentage. setProgress
 * clamps the value and requests a redraw, and onDraw recomputes the stroke width and the oval from
 * the view's current size on every draw.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: progress 0 to 100 fills the circle clockwise from the top.
 */
public class CCCircleProgressView extends View {
    public float progress = 0;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public CCCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamps before storing, so 150 becomes 100 and -5 becomes 0. invalidate then schedules
        // onDraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side: a 200x100 view draws a 10 px line.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // Insets the oval by half the stroke so the thick line stays inside the view's bounds.
        bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // Uses 3.6 degrees per percent from -90 (twelve o'clock): 25 sweeps 90 degrees and ends at
        // three o'clock, and 100 closes the circle.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, paint);
    }
}
