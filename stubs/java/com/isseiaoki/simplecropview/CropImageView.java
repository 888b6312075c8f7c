// Stand-in for the simplecropview library's CropImageView (not to be had here): a small crop view
// showing a bitmap fitted to the view with a free crop frame that is dragged or resized by its
// corners, the outside dimmed, with guide lines and corner handles.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {
    /**
     * Only FREE exists in this stub. The library's CropMode also has fixed-ratio and other modes.
     */
    public enum CropMode { FREE }

    /**
     * Only SHOW_ALWAYS exists in this stub. The library also has modes that show guides and
     * handles only on touch, or never.
     */
    public enum ShowMode { SHOW_ALWAYS }

    /** The frame in bitmap pixels; the whole bitmap after setImageBitmap or setCropMode. */
    private final RectF frame = new RectF();
    private int bitmapWidth, bitmapHeight;
    private ShowMode guideShowMode, handleShowMode;
    private float minFrameSize, handleSize, touchPadding;
    private final Paint overlayPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** -1 none, 0 move, 1..4 the corner dragged: left-top, right-top, left-bottom, right-bottom. */
    private int dragging = -1;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        overlayPaint.setColor(0xBB000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2f);
        handleSize = dp(8);
        touchPadding = dp(16);
    }

    private float dp(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmapWidth = bm == null ? 0 : bm.getWidth();
        bitmapHeight = bm == null ? 0 : bm.getHeight();
        setCropMode(CropMode.FREE);
    }

    /**
     * The mode is ignored in this stub, and the frame is always reset to the whole bitmap. The
     * library applies the given mode's aspect ratio to the frame.
     */
    public void setCropMode(CropMode mode) {
        frame.set(0, 0, bitmapWidth, bitmapHeight);
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    /** The smallest frame side, in view pixels. */
    public void setMinFrameSizeInPx(int px) {
        minFrameSize = px;
    }

    public void setHandleSizeInDp(int dp) {
        handleSize = dp(dp);
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayPaint.setColor(color);
        invalidate();
    }

    public void setTouchPaddingInDp(int dp) {
        touchPadding = dp(dp);
    }

    /** The frame in bitmap pixels. */
    public RectF getActualCropRect() {
        return new RectF(frame);
    }

    /** View pixels per bitmap pixel, as the bitmap is fitted inside the padding. */
    private float scale() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return bitmapWidth == 0 || bitmapHeight == 0 ? 0f : Math.min(w / bitmapWidth, h / bitmapHeight);
    }

    /** The frame in view pixels. */
    private RectF viewFrame() {
        float s = scale();
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - bitmapWidth * s) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - bitmapHeight * s) / 2f;
        return new RectF(left + frame.left * s, top + frame.top * s, left + frame.right * s, top + frame.bottom * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null || scale() <= 0f) {
            return;
        }
        RectF f = viewFrame();
        canvas.drawRect(0, 0, getWidth(), f.top, overlayPaint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), overlayPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, overlayPaint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, overlayPaint);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(f, linePaint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3f, y = f.top + f.height() * i / 3f;
                canvas.drawLine(x, f.top, x, f.bottom, linePaint);
                canvas.drawLine(f.left, y, f.right, y, linePaint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            linePaint.setStyle(Paint.Style.FILL);
            for (float x : new float[] {f.left, f.right}) {
                for (float y : new float[] {f.top, f.bottom}) {
                    canvas.drawCircle(x, y, handleSize, linePaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float s = scale();
        if (!isEnabled() || getDrawable() == null || s <= 0f) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF f = viewFrame();
                float reach = handleSize + touchPadding;
                dragging = -1;
                float[][] corners = {{f.left, f.top}, {f.right, f.top}, {f.left, f.bottom}, {f.right, f.bottom}};
                for (int i = 0; i < 4 && dragging < 0; i++) {
                    if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                        dragging = i + 1;
                    }
                }
                if (dragging < 0 && f.contains(x, y)) {
                    dragging = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) {
                    drag((x - lastX) / s, (y - lastY) / s, minFrameSize / s);
                    invalidate();
                }
                break;
            default:
                dragging = -1;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the frame, or the dragged corner, by dx/dy bitmap pixels, kept inside the bitmap. */
    private void drag(float dx, float dy, float min) {
        min = Math.min(min, Math.min(bitmapWidth, bitmapHeight));
        if (dragging == 0) {
            dx = Math.max(-frame.left, Math.min(dx, bitmapWidth - frame.right));
            dy = Math.max(-frame.top, Math.min(dy, bitmapHeight - frame.bottom));
            frame.offset(dx, dy);
            return;
        }
        if (dragging == 1 || dragging == 3) {
            frame.left = Math.max(0, Math.min(frame.left + dx, frame.right - min));
        } else {
            frame.right = Math.min(bitmapWidth, Math.max(frame.right + dx, frame.left + min));
        }
        if (dragging == 1 || dragging == 2) {
            frame.top = Math.max(0, Math.min(frame.top + dy, frame.bottom - min));
        } else {
            frame.bottom = Math.min(bitmapHeight, Math.max(frame.bottom + dy, frame.top + min));
        }
    }
}
