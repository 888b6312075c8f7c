/*
 * Gives grid cells a gap on every side and lets header rows span the full width by cancelling the
 * host's side padding with negative offsets.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets the item spacing of the ImageGridView; header rows extend over the side padding.
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

  public final ImageGridView host;

  public SpacingItemDecoration(ImageGridView host) {
    this.host = host;
  }

  @Override
  public final void getItemOffsets(
          Rect outRect,
          View view,
          RecyclerView parent,
          RecyclerView.State state
  ) {
    // Acquires view holder to test whether this is a header
    View child = parent.findContainingItemView(view);
    RecyclerView.ViewHolder holder = child != null
            ? parent.getChildViewHolder(child)
            : null;

    if (holder instanceof ImageGridView.HeaderViewHolder) {
      RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
      int position = viewHolder != null
              ? viewHolder.getLayoutPosition()
              : RecyclerView.NO_POSITION;
      // The first header gets no top margin so the list starts flush; later headers are pushed
      // down by headerOffset to separate groups.
      outRect.top = (position == 0)
          ? 0
          : host.headerOffset;

      outRect.left = -host.sidePadding;
      outRect.right = -host.sidePadding;
    } else {
      outRect.top = host.verticalHalfSpace;
      outRect.left = host.cellGap;
      outRect.right = host.cellGap;
    }

    // Headers and cells both add verticalHalfSpace below; cells also add it above, so two stacked
    // cell rows are spaced by twice that value.
    outRect.bottom = host.verticalHalfSpace;
  }
}
