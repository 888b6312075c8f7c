/*
 * Draws a horizontal ruler of ticks along the bottom of the view, one tick per entry in the
 * index-aligned values and valuePositions lists, each shifted right by sideMargin. Multiples of 15
 * get a long tick with a centred number label above it. Other values get a shorter tick raised by
 * halfDiff, so both kinds share a vertical centre. The lists and scaleAreaLength are filled in
 * from outside. scrollValue is used only to look up the x position of the matching or nearest
 * value.
 */
package app.image.listeners;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import jp.co.fenrovex.ic.mft.R;


public final class ScaleRulerView extends View {
    /**
     * Ruler values. Entry i pairs with valuePositions entry i, and drawing and lookup give up when
     * the two sizes differ.
     */
    public ArrayList<Integer> values;
    /**
     * X offset in pixels of each value, before sideMargin is added.
     */
    public ArrayList<Integer> valuePositions;
    /**
     * Span from the first tick to the last, set by the owner; getDesiredLength adds the side
     * margins to it.
     */
    public float scaleAreaLength = 0.0F;
    /**
     * Value that getValuePosition looks up; drawing ignores it.
     */
    public int scrollValue;
    /**
     * Gap between neighbouring ticks; minus textPadding, it is also the widest a label may be.
     */
    public int lineMargin;
    public int longLineWidth;
    public int longLineHeight;
    public TextPaint textPaint;
    public Paint linePaint;
    public int textBottomMargin;
    /**
     * Half the height gap between long and short ticks; with the default heights of 26 and 18 it
     * is 4.
     */
    public float halfDiff;
    public int shortLineWidth;
    public int shortLineHeight;
    public int textSize;
    /**
     * Horizontal inset added to every tick's x and counted at both ends in getDesiredLength.
     */
    public float sideMargin = 0.0F;
    public int textPadding;

    public ScaleRulerView(Context context, AttributeSet attributes) {
        super(context);
        this.values = new ArrayList<>();
        this.valuePositions = new ArrayList<>();
        TypedArray styledAttributes = context.obtainStyledAttributes(attributes, R.styleable.ScaleRulerView);
        // Each dimension is read from its styleable index and falls back to the pixel default
        // shown when the attribute is not set.
        this.lineMargin = styledAttributes.getDimensionPixelSize(3, 24);
        this.shortLineWidth = styledAttributes.getDimensionPixelSize(4, 3);
        this.shortLineHeight = styledAttributes.getDimensionPixelSize(2, 18);
        this.longLineWidth = styledAttributes.getDimensionPixelSize(1, 3);
        this.longLineHeight = styledAttributes.getDimensionPixelSize(0, 26);
        this.textBottomMargin = styledAttributes.getDimensionPixelSize(5, 6);
        this.textPadding = styledAttributes.getDimensionPixelSize(6, 1);
        this.textSize = styledAttributes.getDimensionPixelSize(7, 14);
        // Worked out once here, so later changes to either line height do not update it.
        this.halfDiff = (float)(this.longLineHeight - this.shortLineHeight) / 2.0F;
        // Recycled only after every value has been read, as TypedArray requires.
        styledAttributes.recycle();
        this.linePaint = new Paint();
        this.textPaint = new TextPaint();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // -1 is opaque white for the ticks, and drawColor(0) clears the canvas to transparent
        // first.
        this.linePaint.setColor(-1);
        canvas.drawColor(0);
        // When the list sizes differ, the canvas is left cleared and empty.
        if (this.valuePositions.size() != this.values.size()) {
            return;
        }
        this.textPaint.setColor(-1);
        // The size is reset on each draw, which undoes shrinking from the previous frame; within
        // one draw, a size shrunk for one label carries over to later labels.
        this.textPaint.setTextSize((float)this.textSize);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < this.valuePositions.size(); i++) {
            int position = (int)this.valuePositions.get(i);
            int value = (int)this.values.get(i);
            String str = String.valueOf(value);
            // The tick's x is its stored position plus sideMargin.
            float position1 = (float)position + this.sideMargin;
            // Every 15th value gets a long, labelled line
            boolean isLong = (value % 15) == 0;
            // Java's % keeps the sign, so negative multiples such as -45 also count. On a -45 to
            // 45 scale in steps of 5, the long ticks fall at -45, -30, -15, 0, 15, 30 and 45.
            float strokeWidth;
            float lineHeight;
            float offsetY;
            if (isLong) {
                strokeWidth = this.longLineWidth;
                lineHeight = this.longLineHeight;
                offsetY = 0.0F;
            } else {
                strokeWidth = this.shortLineWidth;
                lineHeight = this.shortLineHeight;
                offsetY = this.halfDiff;
            }
            this.linePaint.setStrokeWidth(strokeWidth);
            // Ticks are drawn upward from the bottom edge. With the defaults, long ticks span 0 to
            // 26 pixels above it and short ticks 4 to 22, so both are centred at 13.
            canvas.drawLine(position1, canvas.getHeight() - offsetY, position1, canvas.getHeight() - lineHeight - offsetY, this.linePaint);
            if (isLong) {
                // A label may be at most lineMargin minus textPadding wide, for example 24 − 1 =
                // 23 pixels.
                float width = ((float)this.lineMargin - (float)this.textPadding);
                int j = 1;
                // Shrink the label until it fits between two lines
                while (this.textPaint.measureText(str) > width) {
                    // Each pass drops one more pixel from textSize (13, then 12, then 11, and so
                    // on) until the text fits.
                    this.textPaint.setTextSize((float)(this.textSize - j));
                    j++;
                }
                // The baseline sits longLineHeight plus textBottomMargin above the bottom, which
                // is 32 pixels with the defaults, and CENTER alignment centres the label on its
                // tick.
                canvas.drawText(str, position1, canvas.getHeight() - this.longLineHeight - this.textBottomMargin, this.textPaint);
            }
        }
    }

    public final void setScrollValue(int value) {
        // Only stores the value; no redraw is requested.
        this.scrollValue = value;
    }

    public final void setSideMargin(float sideMargin) {
        this.sideMargin = sideMargin;
    }

    public final int getLineMargin() {
        return this.lineMargin;
    }

    public final float getScaleAreaLength() {
        return this.scaleAreaLength;
    }

    public final float getDesiredLength() {
        // For example, a 432-pixel span with a 20-pixel side margin needs 432 + 2 × 20 = 472.
        return this.scaleAreaLength + this.sideMargin * 2.0F;
    }

    public final int getValuePosition() {
        int foundPos = -1;
        // Returns -1 when the list sizes differ, and also when both lists are empty, because no
        // index is found.
        if (this.values.size() != this.valuePositions.size()) {
            return foundPos;
        } else {
            // indexOf boxes scrollValue and compares with equals, so only an exact value matches
            // here.
            int index = this.values.indexOf(this.scrollValue);
            if (index == -1) {
                // No exact match: take the position of the nearest value
                int closestDist = Integer.MAX_VALUE;
                for (int i = 0; i < this.values.size(); i++) {
                    int dist = Math.abs((int)this.values.get(i) - this.scrollValue);
                    // Strict < keeps the earlier of two equally close values. For example,
                    // scrollValue 7 against 5 and 10 gives distances 2 and 3, so the position of 5
                    // wins.
                    if (dist < closestDist) {
                        closestDist = dist;
                        foundPos = (int)this.valuePositions.get(i);
                    }
                }
            } else {
                foundPos = (int)this.valuePositions.get(index);
            }
            return foundPos;
        }
    }
}
