/*
 * Shows a bitmap scaled to fit the view. The user can pinch-zoom between 1x and 3x, drag the
 * zoomed image, double-tap to toggle 2x and single-tap to click. Every touch goes through onTouch,
 * which feeds the gesture detector for taps and the scale detector for zoomScale, pans with one
 * finger, then calls clampAndUpdateMatrix. That method rebuilds the image matrix from fitScale,
 * zoomScale and the pan offsets. It also sets canPageLeft and canPageRight, which tell onTouch
 * when to let a parent view take a horizontal swipe.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;

public final class ZoomImageView extends AppCompatImageView
        implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    public enum DispImageType {
        PREVIEW,
        THUMBNAIL,
        INVALID,
        NONE;
    }

    public DispImageType dispImageType = DispImageType.NONE;
    public Matrix drawMatrix;
    public int imageWidth;
    public int imageHeight;
    /**
     * Largest scale at which the whole image fits in the view; zoomScale multiplies it.
     */
    public float fitScale;
    public float lastX;
    public float lastY;
    /**
     * Pan offsets in view pixels from the centred position, kept within the overflow by
     * clampAndUpdateMatrix.
     */
    public float translateX = 0.0f;
    public float translateY = 0.0f;
    public float zoomScale = 1.0f;
    /**
     * True when the image edge on that side is in view, so a swipe that way may go to the parent.
     */
    public boolean canPageLeft = true;
    public boolean canPageRight = true;
    /**
     * Pointer whose movement pans the image; -1 means none.
     */
    public int activePointerId = -1;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public int touchSlop;
    public ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            ZoomImageView zoomImageView = ZoomImageView.this;
            zoomImageView.zoomScale = zoomImageView.zoomScale * detector.getScaleFactor();
            ZoomImageView zoomImageView2 = ZoomImageView.this;
            // Clamped to 1 to 3; for example, 2.5 times a factor of 1.4 gives 3.5, stored as 3.
            // The matrix is rebuilt later in onTouch, not here.
            zoomImageView2.zoomScale = zoomImageView2.zoomScale < 1.0f ? 1.0f : ZoomImageView.this.zoomScale > 3.0f ? 3.0f : ZoomImageView.this.zoomScale;
            return true;
        }
    };

    public OnClickListener clickListener = null;

    public ZoomImageView(Context context) {
        super(context, null, 0);
        setOnTouchListener(this);
        this.drawMatrix = new Matrix();
        this.scaleDetector = new ScaleGestureDetector(context, this.scaleListener);
        this.gestureDetector = new GestureDetector(context, this);
        // Paging slop, compared in onTouch with each move's horizontal step to detect a swipe.
        this.touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public DispImageType getDispImageType() {
        return this.dispImageType;
    }

    public void applyBitmap(Bitmap bitmap, boolean keepZoom) {
        if (bitmap == null) {
            this.imageWidth = 0;
            this.imageHeight = 0;
            this.dispImageType = DispImageType.NONE;
        } else {
            this.imageWidth = bitmap.getWidth();
            this.imageHeight = bitmap.getHeight();
            // Before layout the view has no size, so fitting waits for onSizeChanged.
            if (!(getHeight() == 0 || getWidth() == 0)) {
                fitImage(keepZoom);
            }
        }
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Replacing the bitmap this way keeps the current zoom and pan.
        applyBitmap(bitmap, true);
    }

    public void clampAndUpdateMatrix() {
        this.drawMatrix.reset();
        float scale = this.fitScale * this.zoomScale;
        this.drawMatrix.postScale(scale, scale);
        // Horizontal pan may reach half the overflow either way; at a limit the edge on that side
        // shows and paging that way is allowed. For example, a 1000 px wide image at scale 1 in a
        // 500 px view overflows by 500. translateX then stays within -250 to 250, and 250 puts the
        // image's left edge at the view's left edge.
        if (((float) this.imageWidth) * scale - ((float) getWidth()) > 0.0f) {
            if (this.translateX > 0.0f && this.translateX >= ((((float) this.imageWidth) * scale) - ((float) getWidth())) / 2.0f) {
                this.translateX = ((((float) this.imageWidth) * scale) - ((float) getWidth())) / 2.0f;
                this.canPageRight = false;
                this.canPageLeft = true;
            } else if (this.translateX >= 0.0f || (-this.translateX) < ((((float) this.imageWidth) * scale) - ((float) getWidth())) / 2.0f) {
                this.canPageRight = false;
                this.canPageLeft = false;
            } else {
                this.translateX = (-(((((float) this.imageWidth) * scale) - ((float) getWidth())) / 2.0f)) - 0.0f;
                this.canPageRight = true;
                this.canPageLeft = false;
            }
        } else {
            // An image no wider than the view is centred, and both paging directions stay open.
            this.translateX = 0.0f;
            this.canPageLeft = true;
            this.canPageRight = true;
        }
        // Vertical pan uses the same bounds, without paging flags.
        if (((float) this.imageHeight) * scale - ((float) getHeight()) > 0.0f) {
            if (this.translateY > 0.0f && this.translateY > ((((float) this.imageHeight) * scale) - ((float) getHeight())) / 2.0f) {
                this.translateY = ((((float) this.imageHeight) * scale) - ((float) getHeight())) / 2.0f;
            } else if (this.translateY < 0.0f && (-this.translateY) > ((((float) this.imageHeight) * scale) - ((float) getHeight())) / 2.0f) {
                this.translateY = (-(((((float) this.imageHeight) * scale) - ((float) getHeight())) / 2.0f)) - 0.0f;
            }
        } else {
            this.translateY = 0.0f;
        }
        // The base translation centres the scaled image, then the clamped offsets shift it.
        this.drawMatrix.postTranslate(((((float) getWidth()) - (((float) this.imageWidth) * scale)) / 2.0f) + this.translateX, ((((float) getHeight()) - (((float) this.imageHeight) * scale)) / 2.0f) + this.translateY);
        setImageMatrix(this.drawMatrix);
    }

    public void fitImage(boolean keepZoom) {
        if (this.imageWidth != 0 && this.imageHeight != 0) {
            // fitScale is the smaller ratio. A 4000x3000 image in a 1080x1920 view gives 0.27 for
            // width and 0.64 for height, so 0.27.
            float widthScale = ((float) getWidth()) / ((float) this.imageWidth);
            float heightScale = ((float) getHeight()) / ((float) this.imageHeight);
            if (widthScale < heightScale) {
                this.fitScale = widthScale;
            } else {
                this.fitScale = heightScale;
            }
            if (keepZoom) {
                float scale = this.fitScale * this.zoomScale;
                this.drawMatrix.reset();
                this.drawMatrix.postScale(scale, scale);
                this.drawMatrix.postTranslate(((((float) getWidth()) - (((float) this.imageWidth) * scale)) / 2.0f) + this.translateX, ((((float) getHeight()) - (((float) this.imageHeight) * scale)) / 2.0f) + this.translateY);
                setImageMatrix(this.drawMatrix);
                // Rebuilds the matrix with the offsets clamped to the new size.
                clampAndUpdateMatrix();
                return;
            }
            // Without keepZoom the image returns to fit with no pan.
            this.zoomScale = 1.0f;
            this.translateX = 0.0f;
            this.translateY = 0.0f;
            clampAndUpdateMatrix();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        fitImage(true);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The click listener is kept here and fired from onSingleTapConfirmed, so drags and double
        // taps do not count as clicks.
        this.clickListener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A double tap is handled and returned here; other events fall through because the other
        // tap callbacks return false.
        if (this.gestureDetector.onTouchEvent(event)) {
            return true;
        }
        this.scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // In preview mode, events are consumed without panning or rebuilding the matrix.
        if (ImageManager.instance.viewMode == ImageManager.ViewMode.VIEW_MODE_PREVIEW) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = event.getActionIndex();
                // If the panning finger lifts, panning moves to the other pointer. Its position
                // restarts the delta so the image does not jump.
                if (event.getPointerId(pointerIndex) == this.activePointerId) {
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    this.lastX = event.getX(newPointerIndex);
                    this.lastY = event.getY(newPointerIndex);
                    this.activePointerId = event.getPointerId(newPointerIndex);
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.activePointerId = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex2 = event.findPointerIndex(this.activePointerId);
                if (pointerIndex2 == -1) {
                    this.activePointerId = -1;
                    break;
                } else {
                    float x = event.getX(pointerIndex2);
                    float y = event.getY(pointerIndex2);
                    boolean doPageLeft = false;
                    boolean doPageRight = false;
                    // Only one finger pans; during a pinch the stored position just updates.
                    if (event.getPointerCount() == 1) {
                        float diffX = x - this.lastX;
                        float diffY = y - this.lastY;
                        this.translateX += diffX;
                        this.translateY += diffY;
                        // A single event's step past the slop marks a swipe. If the image edge
                        // that way is showing, the parent may then intercept and page.
                        if (diffX > ((float) this.touchSlop)) {
                            doPageLeft = true;
                        } else if (diffX < ((float) (-this.touchSlop))) {
                            doPageRight = true;
                        }
                    }
                    if ((doPageLeft && this.canPageLeft) || (doPageRight && this.canPageRight)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    this.lastX = x;
                    this.lastY = y;
                    break;
                }
            case MotionEvent.ACTION_UP:
                this.activePointerId = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                // Parent interception is blocked at the start of each touch so the view can pan
                // first.
                getParent().requestDisallowInterceptTouchEvent(true);
                int pointerIndex3 = event.getActionIndex();
                this.lastX = event.getX(pointerIndex3);
                this.lastY = event.getY(pointerIndex3);
                this.activePointerId = event.getPointerId(0);
                break;
        }
        // Every handled event rebuilds the matrix, which also applies any zoom change from the
        // scale detector.
        clampAndUpdateMatrix();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false keeps ACTION_DOWN flowing to the pan code in onTouch.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Fires only after the double-tap timeout passes without a second tap.
        if (this.clickListener != null) {
            this.clickListener.onClick(this);
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (ImageManager.instance.viewMode == ImageManager.ViewMode.VIEW_MODE_PREVIEW) {
            return true;
        }
        // When zoomed, a double tap returns to fit.
        if (this.zoomScale != 1.0f) {
            fitImage(false);
        } else {
            this.zoomScale = 2.0f;
            // Twice the tap's distance from centre brings the tapped point to the centre at 2x,
            // before clamping. On a 1000 px wide view, a tap at x 700 gives -400.
            this.translateX = ((float) 2) * (((float) (getWidth() / 2)) - e.getX());
            this.translateY = ((float) 2) * (((float) (getHeight() / 2)) - e.getY());
            clampAndUpdateMatrix();
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
