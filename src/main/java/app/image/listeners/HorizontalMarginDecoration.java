/*
 * Gives every RecyclerView item the same horizontal inset on both sides and leaves the top and
 * bottom offsets at zero.
 */
package app.image.listeners;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HorizontalMarginDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public HorizontalMarginDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int margin = spacing;
        // Neighbouring items end up twice the spacing apart. For example, spacing 8 gives 16
        // pixels between items and 8 at each edge.
        outRect.left = margin;
        outRect.right = margin;
    }
}
