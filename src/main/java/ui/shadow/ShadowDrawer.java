/*
 * Keeps paints, a path and gradient color stops for drawing shadows; setShadowColor derives three
 * shades of one base color.
 */
package ui.shadow;

import android.graphics.Paint;
import android.graphics.Path;

import color.ColorAlpha;

public final class ShadowDrawer {
    public static final int[] threeStopColors = new int[3];
    public static final float[] threeStopPositions = {0.0f, 0.5f, 1.0f};
    public static final int[] fourStopColors = new int[4];
    /**
     * The repeated 0.0 stop gives a hard step between the first two colors instead of a blend.
     */
    public static final float[] fourStopPositions = {0.0f, 0.0f, 0.5f, 1.0f};
    public final Path path = new Path();
    public Paint transparentPaint = new Paint();
    public final Paint shadowPaint = new Paint();
    public int startColor;
    public int middleColor;
    public int endColor;
    public final Paint fillPaintCopy;
    public final Paint fillPaint;

    public ShadowDrawer() {
        // The drawer starts with opaque black. fillPaintCopy is built after FILL is set, so it
        // inherits that style.
        setShadowColor(-16777216);
        this.transparentPaint.setColor(0);
        this.fillPaint = new Paint(4);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaintCopy = new Paint(this.fillPaint);
    }

    /**
     * Derives the start, middle and end shades through ColorAlpha.withAlpha with 68, 20 and 0, and
     * gives the shadow paint the start shade.
     */
    public final void setShadowColor(int color) {
        this.startColor = ColorAlpha.withAlpha(color, 68);
        this.middleColor = ColorAlpha.withAlpha(color, 20);
        this.endColor = ColorAlpha.withAlpha(color, 0);
        this.shadowPaint.setColor(this.startColor);
    }
}
