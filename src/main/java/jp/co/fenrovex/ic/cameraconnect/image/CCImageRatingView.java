package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CommandQueue;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SetRatingCommand;

import jp.co.fenrovex.ic.mft.R;

/**
 * Rating bar of the image screen: six cells, "off" and one to five stars. Touches are handled by
 * RatingTouchListener; bar index 0 to 5 stands for item rating 1 to 6.
 */
public final class CCImageRatingView extends FrameLayout {

    public interface RatingListener {
    }

    public final View overlay;
    public final LinearLayout ratingBar;
    public final Handler handler = new Handler();
    public CameraItem pendingItem = null;
    public int pendingRating = 0;

    public CCImageRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.overlay = new View(context);
        this.overlay.setBackgroundColor(0x80000000);
        this.overlay.setVisibility(View.GONE);
        addView(this.overlay, new LayoutParams(-1, -1));

        this.ratingBar = new LinearLayout(context);
        this.ratingBar.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 6; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            StringBuilder stars = new StringBuilder();
            for (int n = 0; n < i; n++) {
                stars.append('\u2605');
            }
            cell.setText(i == 0 ? context.getString(R.string.str_image_rating_off) : stars.toString());
            this.ratingBar.addView(cell, new LinearLayout.LayoutParams(0, -1, 1.0f));
        }
        addView(this.ratingBar, new LayoutParams(-1, -1));
        setOnTouchListener(new RatingTouchListener(this));
    }

    /**
     * Bar index under x, 0 to 5, or -1 outside the bar.
     */
    public static int getRatingAt(CCImageRatingView view, int x, int y) {
        int width = view.ratingBar.getWidth();
        if (width <= 0 || x < 0 || x >= width) {
            return -1;
        }
        return x * 6 / width;
    }

    /**
     * Marks the cell of the bar index; -1 marks none.
     */
    public final void setRatingTo(int index) {
        for (int i = 0; i < this.ratingBar.getChildCount(); i++) {
            View cell = this.ratingBar.getChildAt(i);
            cell.setSelected(i == index);
            cell.setAlpha(i == index ? 1.0f : 0.5f);
        }
    }

    public final void setRatingTo(CameraItem item) {
        int rating = item != null ? item.getRating() : 0;
        setRatingTo(rating >= 1 && rating <= 6 ? rating - 1 : -1);
    }

    /**
     * Sets rating 1 to 6 on the item. A tray image gets it written into its file by RatingWriter;
     * a camera image gets it on the camera.
     */
    public final void applyRating(int rating, CameraItem item) {
        this.pendingItem = null;
        this.pendingRating = 0;
        if (rating < 1 || rating > 6) {
            return;
        }
        item.setRating(rating);
        ImageManager manager = ImageManager.instance;
        if (item.synthetic) {
            for (SelectTrayCache.Entry entry : SelectTrayCache.instance.entries) {
                if (entry.item == item) {
                    synchronized (manager.searchEntries) {
                        // A writer stops once the queue is empty, so a new one is started then.
                        boolean idle = manager.searchEntries.isEmpty();
                        manager.searchEntries.add(entry);
                        if (idle) {
                            new Thread(new RatingWriter(manager)).start();
                        }
                    }
                }
            }
        } else {
            EOSCamera camera = EOSCore.INSTANCE.camera;
            if (camera != null && camera.connected) {
                // The camera takes 0 (off) to 5 stars.
                CommandQueue.INSTANCE.enqueue(new SetRatingCommand(camera, item, rating - 1));
            }
        }
        setRatingTo(item);
        ((CCImageActivity) getContext()).updateInfoViews();
    }
}
