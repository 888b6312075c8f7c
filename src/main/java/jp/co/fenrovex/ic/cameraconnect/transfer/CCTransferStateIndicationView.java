/*
 * Draws a ring of coloured arcs, one per transfer segment. Drawing starts at the top of the view
 * and runs clockwise, with each segment's sweep in degrees laid end to end. Anything past one full
 * turn is cut off. The arc bounds are inset by half the stroke width, so the thick stroke stays
 * inside the view.
 */
package jp.co.fenrovex.ic.cameraconnect.transfer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import transfer.TransferSegment;

import java.util.ArrayList;

public class CCTransferStateIndicationView extends View {
    public RectF arcBounds;
    public final Paint paint;
    public ArrayList<TransferSegment> segments;
    public float strokeWidth;

    public CCTransferStateIndicationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Paint paint2 = new Paint();
        paint = paint2;
        arcBounds = new RectF();
        strokeWidth = 0.0f;
        segments = new ArrayList<>();
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.STROKE);
        float f = context.getResources().getDisplayMetrics().density;
        // The stroke is 12 density-independent pixels; for example, a density of 2.0 gives a 24 px
        // stroke and a density of 1.0 gives 12 px.
        strokeWidth = f != 1.0f ? f * 12.0f : 12.0f;
        paint2.setStrokeWidth(strokeWidth);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayList<TransferSegment> arrayList = segments;
        if (arrayList != null && !arrayList.isEmpty()) {
            // -90 degrees is the top of the oval in Canvas angles, and positive sweeps go
            // clockwise.
            float f = -90.0f;
            for (TransferSegment transferSegment : segments) {
                paint.setColor(transferSegment.color);
                float f2 = transferSegment.sweep;
                // The end is capped at 270, one full turn from -90. For example, after 270 degrees
                // of earlier segments f is 180, so a 120-degree sweep is clipped to 90.
                if (f + f2 > 270.0f) {
                    f2 = 270.0f - f;
                }
                // Segments that start after the ring is full end up with zero or negative sweep
                // and are not drawn.
                if (f2 > 0.0f) {
                    canvas.drawArc(this.arcBounds, f, f2, false, paint);
                }
                // f advances by the unclipped sweep, so every later segment also lands past the
                // cap.
                f += transferSegment.sweep;
            }
        }
    }

    @Override // android.view.View
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // For a 200x100 view with a 24 px stroke, the bounds are 12,12 to 188,88; a non-square
        // view therefore draws an oval.
        this.arcBounds = new RectF(this.strokeWidth / 2.0f, this.strokeWidth / 2.0f, i - (this.strokeWidth / 2.0f), i2 - (this.strokeWidth / 2.0f));
    }
}
