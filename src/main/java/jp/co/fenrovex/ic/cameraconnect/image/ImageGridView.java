/*
 * Shows a grid of image thumbnails, optionally with a header row per group and a pinned overlay
 * header naming the section at the top. All data comes from the shared ImageManager.instance: each
 * group keeps an open flag and an offset counting the open images before it, and GridAdapter maps
 * adapter positions to group and image pairs through toPosition. Cell and header taps come back
 * through the two implemented interfaces and go on to actionCallback. updateLayoutMetrics turns
 * the measured width and the multi-view setting into span count, gaps, padding and a fling cap. It
 * calls setSpanCount on layoutManager without a check, so it needs the layout manager built first.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.dialog2.AppSettings;
import app.dialog2.BroadcastNotifier;
import app.system.AppSystemHelper;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.IntPair;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import jp.co.fenrovex.ic.mft.R;

public final class ImageGridView extends FrameLayout implements ImageHeaderView.HeaderActionCallback, ImageThumbnailCell.ItemTapListener {
    public GridAdapter adapter;
    /**
     * Receives selection, click and download requests; every call casts it to CCImageShowingView,
     * so any other implementation throws ClassCastException.
     */
    public ActionCallback actionCallback = null;
    public GridLayoutManager layoutManager;
    /**
     * Starts as the view's platform maximum and is scaled down for grids wider than two columns in
     * updateLayoutMetrics.
     */
    public int maxFlingVelocity;
    /**
     * The default of 300 is replaced in the constructor by three times the scaled minimum fling
     * velocity.
     */
    public int flingThreshold = 300;
    public ImageManager.ViewMode viewMode;
    public LimitedFlingRecyclerView recyclerView;
    public ImageHeaderView headerView;
    public float density = 1.0f;
    /**
     * Pixels a scrolled-to row is raised, set to 12dp minus half the vertical cell spacing and
     * never below 0.
     */
    public int headerOffset;
    /**
     * Horizontal space on each side of a cell, 0 in single-column and INFO layouts.
     */
    public int cellGap;
    /**
     * Left and right padding of the list, holding what the cells and gaps leave of the width.
     */
    public int sidePadding;
    public int verticalHalfSpace;
    /**
     * Decides whether group header rows, the span lookup and the pinned overlay header are created
     * at all.
     */
    public final boolean showHeader;
    /**
     * Registered in the constructor for download progress broadcasts and unregistered on detach.
     */
    public BroadcastNotifier notifier = new BroadcastNotifier();

    public interface ActionCallback {
        void onItemSelected(int position, CameraItem item);
        void onItemClicked(CameraItem item, ImageManager.ImageType imageType);
        void onDownloadRequested(int position, boolean isAlbumPicking);
    }

    /**
     * The index argument is ignored; a tap with a null item does nothing, otherwise the item and
     * its image type go to the callback.
     */
    @Override
    public final void onTypeClick(CameraItem cameraItem, int i, ImageManager.ImageType imageType) {
        if (cameraItem != null) {
            ActionCallback actionCallback = this.actionCallback;
            if (actionCallback != null) {
                ((CCImageShowingView) actionCallback).onItemClicked(cameraItem, imageType);
            }
        }
    }

    /**
     * A long press with a non-null item is passed on as a selection, keeping the adapter position.
     */
    @Override
    public final void onItemLongClick(int i, CameraItem cameraItem) {
        if (cameraItem != null) {
            ActionCallback actionCallback = this.actionCallback;
            if (actionCallback != null) {
                ((CCImageShowingView) actionCallback).onItemSelected(i, cameraItem);
            }
        }
    }

    /**
     * ACTION_OPEN toggles group i open or closed, may scroll to it, refreshes the grid and then
     * asks for a non-album download; every other action only asks for an album-picking download.
     * Nothing happens without an actionCallback.
     */
    @Override
    public final void onHeaderAction(ImageHeaderView.HeaderAction headerAction, int i, View view) {
        ActionCallback actionCallback = this.actionCallback;
        if (actionCallback != null) {
            if (headerAction == ImageHeaderView.HeaderAction.ACTION_OPEN) {
                ImageManager imageManager = ImageManager.instance;
                // Opening or closing group i moves every later group by its image count. For
                // example, opening a 5-image group adds 5 to the offset of each later group,
                // and closing it subtracts 5. The lock keeps readers from seeing half-shifted
                // offsets.
                synchronized (imageManager.groups) {
                    // An out-of-range index leaves all groups untouched.
                    if (imageManager.groups.size() > i) {
                        ImageManager.ImageGroup imageGroup = imageManager.groups.get(i);
                        boolean z = !imageGroup.selected;
                        imageGroup.selected = z;
                        int size = z ? imageGroup.images.size() : -imageGroup.images.size();
                        for (int i2 = i + 1; i2 < imageManager.groups.size(); i2++) {
                            imageManager.groups.get(i2).offset += size;
                        }
                    }
                }
                // Only a tap on the pinned overlay header scrolls. The adapter position is
                // offset plus one header row per earlier group: offset 8 at group 2
                // gives position 10. Every row but the first is raised by headerOffset.
                if (view.equals(this.headerView) && this.showHeader) {
                    ImageManager imageManager2 = ImageManager.instance;
                    int position;
                    synchronized (imageManager2.groups) {
                        position = imageManager2.groups.get(i).offset + i;
                    }
                    setScrollOffset(position, position != 0 ? -this.headerOffset : 0, false);
                }
                // The toggle changes the item count, so the adapter is fully notified and the
                // pinned header re-evaluated.
                refresh(false);
                ((CCImageShowingView) this.actionCallback).onDownloadRequested(i, false);
            } else {
                ((CCImageShowingView) actionCallback).onDownloadRequested(i, true);
            }
        }
    }

    /**
     * Rebinds only the visible cell showing this item, found by its stable id. Nothing happens for
     * a null item, a detached list, a missing adapter or while selection is enabled.
     */
    public final void refreshItem(final CameraItem cameraItem) {
        if (cameraItem == null) {
            return;
        }
        LimitedFlingRecyclerView limitedFlingRecyclerView = this.recyclerView;
        if (limitedFlingRecyclerView == null || !limitedFlingRecyclerView.isAttachedToWindow()) {
            return;
        }
        GridAdapter gridAdapter = this.adapter;
        if (gridAdapter == null || gridAdapter.selectionEnabled) {
            return;
        }
        // Posting runs the lookup on the UI thread after the current layout pass, when the holders
        // reflect the latest binding.
        limitedFlingRecyclerView.post(new Runnable() {
            @Override
            public final void run() {
                RecyclerView.ViewHolder holder = ImageGridView.this.recyclerView.findViewHolderForItemId(cameraItem.getEffectiveId());
                // View type 2 is a thumbnail cell; header rows (type 1) are never rebound here.
                if (holder != null && holder.getItemViewType() == 2) {
                    View view = holder.itemView;
                    if (view != null) {
                        ((ImageThumbnailCell) view).bindItem(cameraItem, !ImageGridView.this.adapter.selectionEnabled);
                    }
                }
                ImageManager imageManager = ImageManager.instance;
                // After the rebind, a pending refresh the manager reports as done is cleared and
                // its target reset to -1.
                if (imageManager.pendingRefresh && imageManager.refreshDone) {
                    imageManager.refreshTarget = -1;
                    imageManager.pendingRefresh = false;
                }
            }
        });
    }

    /**
     * Passing true jumps to the top first. The list is then relaid and fully notified. Only with
     * false is the pinned header shown (0, VISIBLE) when any image is visible and hidden (8, GONE)
     * otherwise, and its section recomputed when shown.
     */
    public final void refresh(boolean z) {
        int i;
        LimitedFlingRecyclerView limitedFlingRecyclerView = this.recyclerView;
        if (limitedFlingRecyclerView == null) {
            return;
        }
        if (z) {
            setScrollOffset(0, 0, false);
        }
        this.recyclerView.requestLayout();
        GridAdapter gridAdapter = this.adapter;
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        if (!z && this.headerView != null) {
            if (ImageManager.instance.getVisibleCount() > 0) {
                i = 0;
            } else {
                i = 8;
            }
            this.headerView.setVisibility(i);
            if (i == 0) {
                updateHeaderSection();
                this.headerView.refreshHeader();
            }
        }
    }

    /**
     * Scrolls adapter position i so its top sits i2 pixels from the list top. Unless z is true,
     * the pinned header is hidden during the jump and a posted runnable restores it once the new
     * layout exists.
     */
    public final void setScrollOffset(int i, int i2, boolean z) {
        GridLayoutManager gridLayoutManager = this.layoutManager;
        if (gridLayoutManager != null) {
            if (!z) {
                View view = this.headerView;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            gridLayoutManager.scrollToPositionWithOffset(i, i2);
        }
        if (this.headerView != null && !z) {
            post(new Runnable() {
                @Override
                public final void run() {
                    // Visibility comes back only while attached and with visible images; the
                    // section update still runs, but updateHeaderSection returns at once if the
                    // header stayed hidden.
                    if (ImageGridView.this.isAttachedToWindow() && ImageManager.instance.getVisibleCount() > 0) {
                        ImageGridView.this.headerView.setVisibility(View.VISIBLE);
                    }
                    ImageGridView.this.updateHeaderSection();
                    ImageGridView.this.headerView.refreshHeader();
                }
            });
        }
    }

    /**
     * Recomputes columns, spacing, cell height and fling cap from the list's measured width, and
     * with z true also refreshes. Before the first measure the width is 0 and nothing changes.
     */
    public final void updateLayoutMetrics(boolean z) {
        int i;
        LimitedFlingRecyclerView limitedFlingRecyclerView = this.recyclerView;
        if (limitedFlingRecyclerView == null) {
            return;
        }
        int measuredWidth = limitedFlingRecyclerView.getMeasuredWidth();
        if (measuredWidth <= 0) {
            return;
        }
        AppSettings.MultiViewType multiViewType = AppSettings.INSTANCE.getImageSetMultiViewType();
        // Ordinal 0 uses the info cell size and turns on info display; ordinals 1, 2 and 3 use the
        // large, middle and small sizes.
        int ordinal = multiViewType.ordinal();
        int i2 = 0;
        boolean z2 = false;
        int i3 = 0;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        i2 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_width);
                        i3 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_height);
                    }
                } else {
                    i2 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_middle_width);
                    i3 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_middle_height);
                }
            } else {
                i2 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_large_width);
                i3 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_large_height);
            }
        } else {
            z2 = true;
            i2 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_info_width);
            i3 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_info_height);
        }
        if (multiViewType != AppSettings.MultiViewType.INFO) {
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_horizontal_min_space);
            i = 1;
            int i5;
            // Fit as many columns as possible while keeping the minimum horizontal spacing
            while (true) {
                i5 = i + 1;
                // Stops at the first column count that no longer fits. With width 1000, cell 200
                // and minimum space 20: 2 columns need 460, 3 need 680, 4 need 900 and 5 need
                // 1120, so i ends at 4 and i5 at 5.
                if (measuredWidth < ((i2 + dimensionPixelSize) * i5) + dimensionPixelSize) {
                    break;
                } else {
                    i = i5;
                }
            }
            // Width left after the cells: 1000 - 4 * 200 = 200 in that example.
            int i6 = measuredWidth - (i2 * i);
            // A single column gets no gaps, so the leftover becomes padding that centres it: width
            // 300 and cell 200 give 50 on each side.
            if (i == 1) {
                this.cellGap = 0;
            } else {
                // The leftover is split over i5 slots (integer division first) and halved per cell
                // side: 200 / 5 / 2 = 20.
                this.cellGap = (int) ((i6 / i5) / 2.0d);
            }
            // Padding takes what the gaps don't: (200 - 20 * 4 * 2) / 2 = 20, so 20 + 4 * (20 +
            // 200 + 20) + 20 fills all 1000.
            this.sidePadding = (i6 - (this.cellGap * i * 2)) / 2;
        } else {
            // INFO packs as many whole info-width columns as fit, at least one, with no padding or
            // gaps: width 1000 and info width 300 give 3 columns.
            i = Math.max(1, measuredWidth / i2);
            i2 = measuredWidth / i;
            this.sidePadding = 0;
            this.cellGap = 0;
        }
        int dimensionPixelSize2 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_vertical_space);
        this.verticalHalfSpace = dimensionPixelSize2 / 2;
        // Example: density 2 and vertical space 8 give 24 - 4 = 20 pixels.
        this.headerOffset = Math.max((int) ((this.density * 12) - (dimensionPixelSize2 / 2.0d)), 0);
        limitedFlingRecyclerView.setPadding(this.sidePadding, 0, this.sidePadding, 0);
        this.layoutManager.setSpanCount(i);
        // Both are static on ImageThumbnailCell, so they apply to every cell in every grid, not
        // only this one.
        ImageThumbnailCell.cellHeight = i3;
        ImageThumbnailCell.showInfo = z2;
        LimitedFlingRecyclerView limitedFlingRecyclerView2 = this.recyclerView;
        if (limitedFlingRecyclerView2 != null && this.layoutManager != null) {
            int maxVelocity = limitedFlingRecyclerView2.getMaxFlingVelocity();
            this.maxFlingVelocity = maxVelocity;
            int i7 = this.layoutManager.getSpanCount();
            // Each column above two trims 6.5% of the maximum, never below 5%: 4 columns keep 0.74
            // of it, while 15 columns would give 0.025 and are floored to 0.05.
            if (i7 > 2) {
                this.maxFlingVelocity = (int) (Math.max(1.0d - (i7 * 0.065d), 0.05d) * maxVelocity);
            }
        }
        if (z) {
            refresh(false);
        }
    }

    /**
     * Returns the pinned header's section, or 0 when the grid has no header.
     */
    public int getCurrentSectionNo() {
        ImageHeaderView imageHeaderView = this.headerView;
        if (imageHeaderView != null) {
            return imageHeaderView.getSectionNo();
        }
        return 0;
    }

    /**
     * Picks the section the pinned header names and its vertical position. A header row at the
     * first visible position whose top is at or above the list top is the current section; if its
     * top is still below, it is the incoming next header instead. Otherwise the first completely
     * visible row may supply the next header.
     */
    public final void updateHeaderSection() {
        if (this.recyclerView == null) {
            return;
        }
        ImageHeaderView imageHeaderView = this.headerView;
        if (imageHeaderView == null || imageHeaderView.getVisibility() != 0) {
            return;
        }
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        if (linearLayoutManager == null) {
            return;
        }
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        ImageHeaderView nextHeader = null;
        int headerY = 0;
        RecyclerView.ViewHolder holder = firstPosition >= 0 ? this.recyclerView.findViewHolderForLayoutPosition(firstPosition) : null;
        if (holder == null) {
            return;
        }
        ImageHeaderView firstHeader;
        if (holder instanceof HeaderViewHolder) {
            firstHeader = (ImageHeaderView) holder.itemView;
            if (firstHeader.getTop() > 0) {
                nextHeader = firstHeader;
                firstHeader = null;
            }
        } else {
            firstHeader = null;
        }
        if (nextHeader == null) {
            GridLayoutManager gridLayoutManager = this.layoutManager;
            int completePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            RecyclerView.ViewHolder completeHolder = this.recyclerView.findViewHolderForLayoutPosition(completePosition);
            if (completeHolder instanceof HeaderViewHolder) {
                nextHeader = (ImageHeaderView) completeHolder.itemView;
            }
        }
        // With no header rows in view and the list being dragged (state 1, SCROLL_STATE_DRAGGING),
        // the last section and position are kept.
        if (firstHeader == null && nextHeader == null && this.recyclerView.getScrollState() == 1) {
            return;
        }
        int i;
        if (firstHeader != null) {
            i = firstHeader.getSectionNo();
        } else if (nextHeader != null) {
            // The incoming header's section is below the top, so the one above it, never less than
            // 0, is current.
            i = nextHeader.getSectionNo();
            if (i > 0) {
                i--;
            }
        } else {
            // No header rows are in view, so the section comes from the group of the first visible
            // position.
            i = ImageManager.instance.toPosition(firstPosition, ImageManager.ViewMode.VIEW_MODE_MULTI, true).first;
        }
        // Only a changed section triggers a header redraw.
        if (i != this.headerView.getSectionNo()) {
            this.headerView.setSectionNo(i);
            this.headerView.refreshHeader();
        }
        // Push the pinned header up while the next section header scrolls in underneath it
        if (nextHeader != null) {
            int height = this.headerView.getHeight();
            if (nextHeader.getTop() < height) {
                // Example: header height 60 and next header top 40 give y = -20, sliding the
                // pinned header partly off the top.
                headerY = nextHeader.getTop() - height;
            }
        }
        this.headerView.setY(headerY);
    }

    /**
     * Drops the adapter and layout manager from the list and this view, and stops the broadcast
     * listener. Later refresh and scroll calls then return early on their null checks.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.recyclerView.setAdapter(null);
        this.recyclerView.setLayoutManager(null);
        this.adapter = null;
        this.layoutManager = null;
        this.notifier.unregister();
    }

    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // Only a width change alters columns and spacing; a height-only change is ignored, and no
        // refresh is requested here.
        if (i != i3) {
            updateLayoutMetrics(false);
        }
    }

    /**
     * Builds the list, layout manager, adapter and spacing decoration, then the optional pinned
     * header, and registers for download progress. The order matters because updateLayoutMetrics
     * uses the layout manager.
     */
    public ImageGridView(Context context, ImageManager.ViewMode viewMode, boolean showHeader) {
        super(context);
        this.viewMode = viewMode;
        this.showHeader = showHeader;
        this.density = context.getResources().getDisplayMetrics().density;
        // Three times the platform's minimum fling speed, scaled for the screen.
        this.flingThreshold = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 3;
        context.setTheme(R.style.CCImageVerticalScrollbar);
        LimitedFlingRecyclerView limitedFlingRecyclerView = new LimitedFlingRecyclerView(this, context);
        this.recyclerView = limitedFlingRecyclerView;
        limitedFlingRecyclerView.setHasFixedSize(true);
        this.recyclerView.setClipToPadding(false);
        this.maxFlingVelocity = this.recyclerView.getMaxFlingVelocity();
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager != null) {
            Point screenSize = AppSystemHelper.getInstance().getScreenSize(context);
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_width);
            int dimensionPixelSize2 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_height);
            // Keep about one screen of the smallest item cells in the recycled view pool
            int i = ((screenSize.x * screenSize.y) / dimensionPixelSize) / dimensionPixelSize2;
            this.recyclerView.getRecycledViewPool().setMaxRecycledViews(2, i);
        }
        LimitedFlingRecyclerView limitedFlingRecyclerView2 = this.recyclerView;
        if (limitedFlingRecyclerView2 != null) {
            getContext();
            // Starts with one column; updateLayoutMetrics sets the real span count once the width
            // is known.
            this.layoutManager = new GridLayoutManager(getContext(), 1);
            if (showHeader) {
                // Only grids with header rows get the span lookup; otherwise each row takes the
                // default span of one column.
                this.layoutManager.setSpanSizeLookup(new GridSpanLookup(this));
            }
            limitedFlingRecyclerView2.setLayoutManager(this.layoutManager);
        }
        LimitedFlingRecyclerView limitedFlingRecyclerView3 = this.recyclerView;
        if (limitedFlingRecyclerView3 != null) {
            GridAdapter gridAdapter = new GridAdapter(getContext(), this.viewMode, showHeader);
            // Stable ids are required for findViewHolderForItemId in refreshItem, which otherwise
            // finds nothing.
            gridAdapter.setHasStableIds(true);
            if (showHeader) {
                // The adapter holds this view only weakly; onCreateViewHolder hands it to new rows
                // only while it is still reachable.
                gridAdapter.headerCallbackRef = new WeakReference<>(this);
            }
            gridAdapter.itemCallbackRef = new WeakReference<>(this);
            limitedFlingRecyclerView3.setAdapter(gridAdapter);
            this.adapter = gridAdapter;
        }
        LimitedFlingRecyclerView limitedFlingRecyclerView4 = this.recyclerView;
        if (limitedFlingRecyclerView4 != null) {
            limitedFlingRecyclerView4.addItemDecoration(new SpacingItemDecoration(this));
        }
        // The list has not been measured yet, so this returns at the width check; real metrics
        // arrive through onSizeChanged.
        updateLayoutMetrics(false);
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The list fills the frame (-1, MATCH_PARENT); the header added after it (-2, WRAP_CONTENT
        // height) is drawn on top of it.
        addView(this.recyclerView, new FrameLayout.LayoutParams(-1, -1));
        if (showHeader) {
            ImageHeaderView imageHeaderView = new ImageHeaderView(context);
            this.headerView = imageHeaderView;
            imageHeaderView.setHeaderActionCallbackRef(this);
            addView(this.headerView, new FrameLayout.LayoutParams(-1, -2));
            if (this.recyclerView != null && this.headerView != null) {
                this.recyclerView.addOnScrollListener(new ScrollStateListener(this));
            }
            // With no visible images the pinned header starts hidden.
            if (ImageManager.instance.getVisibleCount() == 0) {
                this.headerView.setVisibility(View.GONE);
            }
        }
        this.notifier.register("CC_NOTIFY_DOWNLOAD_ITEM_PROGRESS_UPDATE", context, new SelectTrayEventListener(this));
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * Serves both header rows (type 1) and thumbnail cells (type 2), mapping every position
     * through ImageManager.toPosition.
     */
    public static final class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final boolean groupedMode;
        public final ImageManager.ViewMode viewMode;
        public boolean selectionEnabled = false;
        public WeakReference<ImageHeaderView.HeaderActionCallback> headerCallbackRef = null;
        public WeakReference<ImageThumbnailCell.ItemTapListener> itemCallbackRef = null;

        @Override
        public final int getItemCount() {
            ImageManager imageManager = ImageManager.instance;
            ImageManager.ViewMode viewMode2 = this.viewMode;
            boolean z = this.groupedMode;
            int i = 0;
            if (viewMode2 != ImageManager.ViewMode.VIEW_MODE_MULTI && viewMode2 != ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY) {
                if (viewMode2 == ImageManager.ViewMode.VIEW_MODE_GROUP) {
                    List list = imageManager.groupSelection.items;
                    if (list != null) {
                        i = list.size();
                    }
                }
            } else {
                synchronized (imageManager.groups) {
                    int size = imageManager.groups.size();
                    if (size > 0) {
                        ImageManager.ImageGroup imageGroup = imageManager.groups.get(size - 1);
                        if (imageGroup.selected) {
                            i = imageGroup.images.size();
                        }
                        i = z ? imageGroup.offset + i + size : imageGroup.offset + i;
                    }
                }
            }
            return i;
        }

        @Override
        public final long getItemId(int i) {
            ImageManager imageManager = ImageManager.instance;
            IntPair position = imageManager.toPosition(i, this.viewMode, this.groupedMode);
            long j;
            if (position.second == -1) {
                j = position.first | 0x100000000L;
            } else {
                ImageManager.ViewMode viewMode2 = imageManager.viewMode;
                CameraItem cameraItem = null;
                if (viewMode2 != ImageManager.ViewMode.VIEW_MODE_MULTI && viewMode2 != ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY) {
                    if (viewMode2 == ImageManager.ViewMode.VIEW_MODE_GROUP && position.first == 0) {
                        int size = imageManager.groupSelection.items.size();
                        int second = position.second;
                        if (size > second) {
                            cameraItem = (CameraItem) imageManager.groupSelection.items.get(second);
                        }
                    }
                } else {
                    int size = imageManager.groups.size();
                    int first = position.first;
                    if (size > first) {
                        List<CameraItem> images = imageManager.groups.get(first).images;
                        if (images != null) {
                            int imageCount = images.size();
                            int second = position.second;
                            if (imageCount > second) {
                                cameraItem = images.get(second);
                            }
                        }
                    }
                }
                j = cameraItem != null ? cameraItem.getEffectiveId() : -1L;
            }
            return j;
        }

        @Override
        public final int getItemViewType(int i) {
            if (ImageManager.instance.isAtGroupTop(this.viewMode, i)) {
                return 1;
            }
            return 2;
        }

        public GridAdapter(Context context, ImageManager.ViewMode viewMode, boolean z) {
            LayoutInflater.from(context);
            this.viewMode = viewMode;
            this.groupedMode = z;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 1) {
                ImageHeaderView imageHeaderView = new ImageHeaderView(viewGroup.getContext());
                Reference<ImageHeaderView.HeaderActionCallback> headerRef = this.headerCallbackRef;
                if (headerRef != null) {
                    ImageHeaderView.HeaderActionCallback headerActionCallback = headerRef.get();
                    if (headerActionCallback != null) {
                        imageHeaderView.setHeaderActionCallbackRef(headerActionCallback);
                    }
                }
                return new HeaderViewHolder(imageHeaderView);
            }
            ImageThumbnailCell imageThumbnailCell = new ImageThumbnailCell(viewGroup.getContext());
            Reference<ImageThumbnailCell.ItemTapListener> itemRef = this.itemCallbackRef;
            if (itemRef != null) {
                ImageThumbnailCell.ItemTapListener itemTapListener = itemRef.get();
                if (itemTapListener != null) {
                    imageThumbnailCell.setItemTappedCallbackRef(itemTapListener);
                }
            }
            return new ItemViewHolder(imageThumbnailCell);
        }

        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() == 2) {
                View view = holder.itemView;
                if (view != null) {
                    ImageThumbnailCell imageThumbnailCell = (ImageThumbnailCell) view;
                    imageThumbnailCell.item = null;
                    imageThumbnailCell.position = -1;
                    imageThumbnailCell.thumbnailImage.setTag(null);
                    imageThumbnailCell.thumbnailImage.setImageBitmap(null);
                }
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            if (holder.getItemViewType() == 1) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                IntPair position = ImageManager.instance.toPosition(i, this.viewMode, this.groupedMode);
                ImageHeaderView imageHeaderView = (ImageHeaderView) headerViewHolder.itemView;
                if (position.second == -1) {
                    imageHeaderView.setSectionNo(position.first);
                    imageHeaderView.refreshHeader();
                }
                return;
            }
            ImageThumbnailCell imageThumbnailCell = (ImageThumbnailCell) holder.itemView;
            imageThumbnailCell.setPosition(i);
            imageThumbnailCell.bindItem(ImageManager.instance.getImageAt(i, this.viewMode, this.groupedMode), !this.selectionEnabled);
        }
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(ImageHeaderView imageHeaderView) {
            super(imageHeaderView);
        }
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(ImageThumbnailCell imageThumbnailCell) {
            super(imageThumbnailCell);
        }
    }
}
