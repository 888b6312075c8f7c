/*
 * Draws a crop overlay when enabled. It dims the outer rectangle, erases the inner rectangle back
 * to transparent, strokes the inner rectangle's border, and then strokes extra segments read from
 * a flat coordinate list. All geometry comes from public fields that callers set before a redraw.
 * When the overlay is off, the whole canvas is cleared instead.
 */
package app.image.listeners;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

import android.content.Context;

public final class CropOverlayView extends View {
    public Path path = new Path();
    public boolean overlayEnabled;
    public Rect innerRect;
    public Rect outerRect;
    public List<Integer> points;

    public CropOverlayView(Context image) {
        super(image);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.overlayEnabled) {
            Rect outerRect = this.outerRect;

            Paint paint = new Paint();
            {
                // The CLEAR draw below needs a layer to erase into; without one the erased area
                // may not come out transparent.
                this.setLayerType(LAYER_TYPE_HARDWARE, null);

                paint.setAntiAlias(true);
                paint.setColor(-16777216);
                // setAlpha after setColor replaces the colour's alpha with 170 of 255, so the
                // dimming is about two-thirds opaque.
                paint.setAlpha(170);
            }

            canvas.drawRect(outerRect, paint);

            Rect innerRect = this.innerRect;

            paint = new Paint();
            // CLEAR turns the inner rectangle's pixels transparent, so the image under the view
            // shows through without dimming.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRect(innerRect, paint);

            // The path is emptied first so segments from earlier draws do not remain in it.
            this.path.reset();
            this.path.moveTo(this.innerRect.left, this.innerRect.top);
            this.path.lineTo(this.innerRect.right, this.innerRect.top);
            this.path.lineTo(this.innerRect.right, this.innerRect.bottom);
            this.path.lineTo(this.innerRect.left, this.innerRect.bottom);
            this.path.lineTo(this.innerRect.left, this.innerRect.top);

            Path pathRect = this.path;

            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(-1);
            paint.setStrokeWidth(2.0F);
            // A 2 px stroke at alpha 125, about half opaque.
            paint.setAlpha(125);

            canvas.drawPath(pathRect, paint);

            // Each line takes four values: start x, start y, end x, end y
            for (int i = 0; i < this.points.size(); i += 4) {
                // The list size must be a multiple of four, or get(i + 3) runs past its end; 8
                // values give two segments. The path still holds the border, so the next draw
                // strokes the border and the segments together.
                this.path.moveTo(this.points.get(i).intValue(), this.points.get(i + 1).intValue());
                this.path.lineTo(this.points.get(i + 2).intValue(), this.points.get(i + 3).intValue());
            }

            pathRect = this.path;

            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(-1);
            paint.setStrokeWidth(2.0F);
            paint.setAlpha(125);

            canvas.drawPath(pathRect, paint);
        } else {
            // Overlay off: the whole canvas becomes transparent, so nothing drawn earlier remains.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
    }
}
