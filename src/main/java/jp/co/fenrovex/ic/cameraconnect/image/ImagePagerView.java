/*
 * Page-snapping horizontal RecyclerView that shows one camera image per page; its adapter picks
 * each page's source: a local file, a downscaled copy in the preview cache, a transfer from the
 * connected camera, or a placeholder drawable. Scroll callbacks read the first visible page, tell
 * the single-image callback when it differs from ImageManager's preview image, and cancel a
 * running transfer for another item. Thumbnail events from the EOS event bus are posted to the
 * view thread. State is shared through the ImageManager, DownloadManager and PreviewImageLoader
 * singletons. The bus subscription made in the constructor is dropped on detach.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.dialog2.PreviewImageLoader;
import app.dialog2.ZoomImageView;
import app.dialog2.ZoomImageView.DispImageType;
import app.iptc.CameraCodeNames;
import app.image.listeners.HorizontalMarginDecoration;
import app.lookup.ErrorCodes;
import app.transfer2.DownloadManager;
import app.transfer2.ImageTask;
import app.transfer2.ImageTask.ImageVariant;
import app.transfer2.ImageTask.TransferType;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosEventListener;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.ItemThumbnail;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.image.ImageManager.ViewMode;
import jp.co.fenrovex.ic.mft.R;

public final class ImagePagerView extends RecyclerView implements EosEventListener {
    /**
     * Adapter created in the constructor; scroll handlers post page refreshes only while it is
     * non-null.
     */
    public ImageShowingCallback pagerAdapter = null;
    /**
     * Must be a CCImageShowingView when set, because the scroll and event handlers cast it to that
     * class to reach onCellChanged and its progress view; onDetachedFromWindow clears it.
     */
    public SingleImageCallback singleImageCallback = null;

    public interface SingleImageCallback {
        void onCellChanged(CameraItem item);
    }

    /**
     * Finds the holder at the first visible position. If the item bound there is not the manager's
     * preview image, it tells the single-image callback. When a selected image exists and the
     * bound item has no secondary name, any transfer that is running for a different item is
     * cancelled.
     */
    @Override
    public final void onScrollStateChanged(int i) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        // findViewHolderForLayoutPosition returns null when no holder sits at that position, and
        // the method then does nothing.
        final ImageViewHolder vh = (ImageViewHolder) findViewHolderForLayoutPosition(position);
        if (vh == null) {
            return;
        }
        View view = vh.imageView;
        if (view == null) {
            return;
        }
        // The tag is the CameraItem stored by bindImage; onViewRecycled clears it to null.
        final CameraItem item = (CameraItem) view.getTag();
        final ImageManager manager = ImageManager.instance;
        if (manager.previewImage != item && singleImageCallback != null) {
            ((CCImageShowingView) singleImageCallback).onCellChanged(item);
        }
        // State 0 is RecyclerView's idle state, so the position refresh is posted only once
        // scrolling has stopped.
        if (i == 0 && pagerAdapter != null) {
            post(new PositionRefreshRunnable(this, position));
        }
        // Here the item is looked up again by adapter position from ImageManager, rather than
        // taken from the view tag.
        CameraItem selectedItem = manager.getSelectedImage(position);

        if (selectedItem != null) {
            CCImageShowingView view2 = (CCImageShowingView) singleImageCallback;
            view2.getClass();
            // An item that already has a secondary name hides the progress indicator; otherwise a
            // current transfer whose item has a different originalId is cancelled.
            if (item.getSecondaryName() != null) {
                view2.progressView.setVisibility(View.GONE);
            } else {
                DownloadManager.DownloadQueue queue = DownloadManager.getInstance().queue;
                ImageTask imageTask = queue != null ? queue.current : null;
                CameraItem cacheItem = imageTask != null ? imageTask.camera : null;

                if (cacheItem != null && cacheItem.originalId != item.originalId) {
                    DownloadManager.getInstance().cancelDownloadAll(true, false, null);
                }
            }
        }
    }

    /**
     * Acts only when getScrollState() is 0 and dx is nonzero. Unlike onScrollStateChanged, it posts no
     * refresh for position 0.
     */
    @Override
    public final void onScrolled(int i, int dy) {
        // A nonzero horizontal offset reported while the state is idle is handled like a settled
        // page change.
        if (getScrollState() == 0 &&
                i != 0) {
            int position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            if (position > 0 && pagerAdapter != null) {
                post(new PositionRefreshRunnable(this, position));
            }
            ImageManager manager = ImageManager.instance;
            // Here the item comes from ImageManager by position, not from the view tag as in
            // onScrollStateChanged, and may be null.
            CameraItem item = manager.getSelectedImage(position);
            if (manager.previewImage != item &&
                    singleImageCallback != null) {
                ((CCImageShowingView) singleImageCallback).onCellChanged(item);
            }
        }
    }

    /**
     * Sets up a fixed-size horizontal LinearLayoutManager with a PagerSnapHelper, so scrolling
     * settles on one page at a time, then registers this view on the event bus.
     */
    public ImagePagerView(Context context) {
        super(context, (AttributeSet) null);
        setHasFixedSize(true);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        configuration.getScaledPagingTouchSlop();
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ImageShowingCallback adapter = new ImageShowingCallback(this);
        setAdapter(adapter);
        this.pagerAdapter = adapter;
        new PagerSnapHelper().attachToRecyclerView(this);

        // The gap between pages is 2 dp converted to pixels and truncated: at density 2.75 it is 5
        // px.
        int spacing = (int) (2 * context.getResources().getDisplayMetrics().density);
        HorizontalMarginDecoration marginDecoration = new HorizontalMarginDecoration(spacing);
        addItemDecoration(marginDecoration);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        EventBus eventBus = EventBus.instance;
        // Any earlier registration of this instance is removed before it subscribes to both core
        // and camera events; onDetachedFromWindow removes it again.
        eventBus.unsubscribe(this);
        eventBus.subscribe(CoreEvent.EventType.EOS_CORE_EVENT, this);
        eventBus.subscribe(CoreEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public final void onEvent(CoreEvent.EventType eventType, Object obj, CoreEvent coreEvent) {
        // Only events whose type maps to 51 are handled, and only while a single-image callback is
        // attached.
        if (ErrorCodes.ordinal(coreEvent.type) == 51 && singleImageCallback != null) {
            Object coreEventObject = coreEvent.data;
            // The payload must be an ItemThumbnail; a null payload returns early.
            ItemThumbnail itemThumbnail = coreEventObject != null ? (ItemThumbnail) coreEventObject : null;
            if (itemThumbnail == null) {
                return;
            }
            if (itemThumbnail.item != null) {
                Bitmap bitmap = itemThumbnail.thumbnail;
                // With both an item and a bitmap, the progress view is hidden at once, and the
                // item and bitmap are handed to a ThumbnailBitmapRunnable posted to the view's
                // message queue.
                if (bitmap != null) {
                    ((CCImageShowingView) singleImageCallback).progressView.setVisibility(View.GONE);
                    post(new ThumbnailBitmapRunnable(this, itemThumbnail.item, bitmap));
                }
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Clearing the callback and leaving the bus stops later events from reaching a detached
        // view. setAdapter(null) makes RecyclerView call the adapter's onDetachedFromRecyclerView,
        // which recycles its cached preview bitmap.
        super.onDetachedFromWindow();
        singleImageCallback = null;
        EventBus.instance.unsubscribe(this);
        setAdapter(null);
        setLayoutManager(null);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN. While a page is fully visible, super still receives the down
        // event so its touch tracking starts. Its result is ignored and false is returned, so the
        // down is never intercepted; later events go through super as usual.
        if (event.getActionMasked() == 0) {
            event.getX();
            event.getPointerId(0);
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            if (layoutManager != null) {
                int pos = layoutManager.findFirstCompletelyVisibleItemPosition();

                if (pos != -1) {
                    ZoomImageView child = (ZoomImageView) (layoutManager.findViewByPosition(pos));
                    super.onInterceptTouchEvent(event);
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setSingleImageCallback(SingleImageCallback callback) {
        singleImageCallback = callback;
    }

    /**
     * Scrolls to the page of the given item; an item not in the list leaves the page as it is.
     */
    public final void setCurrentCell(CameraItem cell) {
        int position = ImageManager.instance.indexOfImage(cell);
        if (position >= 0) {
            scrollToPosition(position);
        }
    }

    /**
     * Holder for one page; the ZoomImageView is both the item view and the target of bindImage.
     */
    public static final class ImageViewHolder extends RecyclerView.ViewHolder {
        public static final int VIEW_TYPE = 0;
        public final ZoomImageView imageView;

        public ImageViewHolder(ZoomImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    /**
     * Adapter that maps pager positions to ImageManager images by view mode and loads each page's
     * picture in bindImage. The on... methods are empty hooks called at load events, and this
     * class does nothing in them.
     */
    public static class ImagePagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PreviewImageLoader.PreviewTarget {
        /**
         * Set while attached; bindImage and requestImageLoad use it to start loads only when the
         * pager is idle.
         */
        public RecyclerView recyclerView = null;
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Object obj = v.getTag();
                // The tag is null after onViewRecycled has run, so onItemClick can receive null.
                CameraItem item = obj != null ? (CameraItem) obj : null;
                onItemClick(item);
            }
        };
        /**
         * Preview bitmap held for previewItem. bindImage hands it to the matching page and then
         * clears both fields, and onDetachedFromRecyclerView recycles it.
         */
        public Bitmap previewBitmap = null;
        public CameraItem previewItem = null;

        public void onItemClick(CameraItem item) {
        }

        public void onPreviewDisplayed(CameraItem item) {
        }

        public void onDisplayReady() {
        }

        public void onDisplayTaskChanged(ImageTask task) {
        }

        public void onLoadFailed() {
        }

        /**
         * Stable ids let RecyclerView keep a page's holder across data changes; getItemId supplies
         * them from the items' effective ids.
         */
        public ImagePagerAdapter() {
            setHasStableIds(true);
        }

        @Override
        public final int getItemCount() {
            ImageManager imageManager = ImageManager.instance;
            ViewMode mode = imageManager.viewMode;
            // Single mode covers every image, preview mode a single page, single-in-group mode the
            // group selection, and any other mode no pages.
            return (mode == ViewMode.VIEW_MODE_SINGLE) ? imageManager.imageCount :
                    (mode == ViewMode.VIEW_MODE_PREVIEW) ? 1 :
                            (mode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) ? imageManager.groupSelection.items.size() :
                                    0;
        }

        @Override
        public final long getItemId(int i) {
            ImageManager imageManager = ImageManager.instance;
            CameraItem image = imageManager.getSelectedImage(i);
            // Positions without an image get -1, so all such positions share one id.
            return image != null ? image.getEffectiveId() : -1;
        }

        @Override
        public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder vHolder, int i) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) vHolder;
            ImageManager imageManager = ImageManager.instance;
            // bindImage is called with no bitmap, so any thumbnail it shows comes from
            // ImageManager.getThumbnail.
            CameraItem item = imageManager.getSelectedImage(i);
            bindImage(item, null, imageViewHolder.imageView);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int position) {
            Context context = recyclerView.getContext();
            int i = ImageViewHolder.VIEW_TYPE;
            ZoomImageView zoomImageView = new ZoomImageView(context);
            zoomImageView.setScaleType(ImageView.ScaleType.MATRIX);
            // -1 is MATCH_PARENT for both sides, so each page fills the pager.
            zoomImageView.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
            ImageViewHolder imageViewHolder = new ImageViewHolder(zoomImageView);
            // One shared listener serves every page; it reads the item from the clicked view's
            // tag.
            imageViewHolder.imageView.setOnClickListener(clickListener);
            return imageViewHolder;
        }

        @Override
        public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = null;
            // The bitmap is recycled only if it is still live. The fields are cleared so that a
            // later attach starts without a stale preview.
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
            }
            previewBitmap = null;
            previewItem = null;
        }

        @Override
        public final void onViewAttachedToWindow(RecyclerView.ViewHolder vHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) vHolder;
            // Refits the image to the view's current size each time a page is attached.
            imageViewHolder.imageView.fitImage(false);
        }

        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder vHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) vHolder;
            // Clearing the tag makes the next bindImage on this view treat its item as new and
            // reset the display type.
            imageViewHolder.imageView.setImageBitmap(null);
            imageViewHolder.imageView.setTag(null);
        }

        public final void bindImage(CameraItem item, Bitmap bitmap, ZoomImageView zoomImageView) {
            String fileName;
            ZoomImageView imageView = zoomImageView;

            // The view's tag records which item it showed last; comparing it with the new item
            // tells a rebind of the same item apart from a switch to another.
            CameraItem previousItem = (CameraItem) imageView.getTag();
            imageView.setTag(item);
            DispImageType dispImageType = DispImageType.INVALID;
            boolean updateImage = false;
            boolean isContinueLoad = false;
            String imagePath = null;

            if (item != null) {
                // For the same item, the rank bits decide whether the current picture is dropped.
                // Bit 2 resets a display type of ordinal 0 and marks the load as a continuation,
                // and bit 1 resets one of ordinal 1. A different item always resets the type to
                // INVALID.
                if (item == previousItem) {
                    updateImage = true;
                    int rank = item.rank;
                    if (rank != 0) {
                        int ordinal = imageView.getDispImageType().ordinal();
                        if (ordinal == 0) {
                            if ((rank & 2) != 0) {
                                imageView.dispImageType = dispImageType;
                                isContinueLoad = true;
                            }
                        } else if (ordinal == 1 && (rank & 1) != 0) {
                            imageView.dispImageType = dispImageType;
                        }
                    }
                } else {
                    imageView.dispImageType = dispImageType;
                }
                // Rank is consumed once per bind, so the same flags are not applied again on the
                // next rebind.
                item.rank = 0;

                ImageManager imageManager = ImageManager.instance;
                // Single mode reads the primary name for synthetic items and the secondary name
                // otherwise. Preview mode always reads the primary name. Any other mode leaves the
                // path null and skips the local-file branch.
                if (imageManager.viewMode == ViewMode.VIEW_MODE_SINGLE) {
                    if (item.synthetic) {
                        fileName = item.getPrimaryName();
                        imagePath = fileName;
                    } else {
                        fileName = item.getSecondaryName();
                        imagePath = fileName;
                    }
                } else if (imageManager.viewMode == ViewMode.VIEW_MODE_PREVIEW) {
                    fileName = item.getPrimaryName();
                    imagePath = fileName;
                }

                if (imagePath != null && CameraCodeNames.fileExists(imagePath)) {
                    EOSCamera camera = EOSCore.INSTANCE.camera;
                    // With a connected camera and a transferable item not already showing a
                    // preview, the page shows a thumbnail and asks requestImageLoad for the
                    // picture. This is skipped when the adapter already holds a preview bitmap for
                    // this item's effective id.
                    if (camera != null && camera.connected) {
                        if (ImageManager.canTransfer(item) &&
                                imageView.getDispImageType() != DispImageType.PREVIEW) {
                            if (previewItem == null || item.getEffectiveId() != previewItem.getEffectiveId()) {
                                if (imageView.getDispImageType() != DispImageType.THUMBNAIL) {
                                    if (bitmap == null)
                                        bitmap = imageManager.getThumbnail(item);

                                    if (bitmap != null) {
                                        imageView.dispImageType = DispImageType.THUMBNAIL;
                                        imageView.applyBitmap(bitmap, updateImage);
                                    }
                                }

                                item.getOrientation();
                                requestImageLoad(item, isContinueLoad, imageView);
                            } else {
                                // loaded bitmap for preview, and move to proper view
                                item.getEffectiveId();
                                item.getOrientation();
                                // The held preview is handed to this view and the adapter drops
                                // its references, so the bitmap is used at most once; a null
                                // preview sets the type to NONE.
                                if (previewBitmap == null) {
                                    imageView.dispImageType = DispImageType.NONE;
                                } else {
                                    imageView.dispImageType = DispImageType.PREVIEW;
                                }
                                imageView.applyBitmap(previewBitmap, updateImage);
                                item.rank = 0;
                                previewItem = null;
                                previewBitmap = null;
                            }
                        }
                    } else {
                        // Without a connected camera, the thumbnail is shown first and then
                        // replaced by the cached downscaled copy.
                        if (imageView.getDispImageType() != DispImageType.THUMBNAIL) {
                            if (bitmap == null)
                                bitmap = imageManager.getThumbnail(item);

                            if (bitmap != null) {
                                imageView.dispImageType = DispImageType.THUMBNAIL;
                                imageView.applyBitmap(bitmap, updateImage);
                            }
                        }

                        // without a connected camera, show a downscaled copy kept in the preview cache
                        SelectTrayCache.instance.getClass();
                        File cacheDir = SelectTrayCache.getSubDir("PreviewImage");
                        // The cache file name is the hex hash of the source path, an underscore
                        // and the item's file name, so two paths with the same file name get
                        // separate entries unless their hashes are equal.
                        String cachePath = new File(cacheDir,
                                Integer.toHexString(imagePath.hashCode()) + "_" + item.fileName).getAbsolutePath();
                        if (!CameraCodeNames.fileExists(cachePath)) {
                            SelectTrayCache storage = SelectTrayCache.instance;
                            int orientation = item.getOrientation();
                            storage.getClass();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Only the bounds are decoded here, which gives the source width and
                            // height without loading any pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imagePath, options);
                            PreviewImageLoader.markLoading();
                            // orientation value to rotation in degrees
                            int rotation = orientation != 3 ? orientation != 6 ? orientation != 8 ? 0 : 270 : 90 : 180;
                            int outWidth = options.outWidth;
                            int outHeight = options.outHeight;
                            int width = 1280;
                            int height;
                            // The longer side is scaled to 1280 and the other side is kept in
                            // proportion. For example, 4000x3000 gives 1280x960 and 3000x4000
                            // gives 960x1280. A square source takes the else branch and becomes
                            // 1280x1280.
                            if (outWidth > outHeight) {
                                height = (int) ((float) outHeight / outWidth * 1280.0F);
                            } else {
                                width = (int) ((float) outWidth / outHeight * 1280.0F);
                                height = 1280;
                            }
                            PreviewImageLoader.markLoading();
                            PreviewImageLoader.resizeJpeg(imagePath, width, cachePath, height, rotation);
                        }
                        // The cached copy is decoded on every bind and set directly, leaving
                        // dispImageType as the thumbnail step left it.
                        imageView.setImageBitmap(BitmapFactory.decodeFile(cachePath));
                    }
                } else if (item.getLabel() != null && new File(item.getLabel()).exists()) {
                    if (imageView.getDispImageType() != DispImageType.THUMBNAIL) {
                        if (bitmap == null)
                            bitmap = imageManager.getThumbnail(item);

                        if (bitmap != null) {
                            imageView.dispImageType = DispImageType.THUMBNAIL;
                            imageView.applyBitmap(bitmap, updateImage);
                        }
                    }

                    // A transfer starts only for the preview image, only while the pager is idle,
                    // only if the item can be transferred, and only when ImageManager allows
                    // loading.
                    if (item == imageManager.previewImage &&
                            recyclerView != null &&
                            recyclerView.getScrollState() == 0 &&
                            ImageManager.canTransfer(item) &&
                            imageManager.loadingEnabled) {
                        // Items without a primary name are ready at once; with one, transferState,
                        // read under the item's lock, must equal 3.
                        boolean transferReady = true;
                        if (item.getPrimaryName() != null) {
                            int state;
                            synchronized (item) {
                                state = item.transferState;
                            }
                            transferReady = state == 3;
                        }
                        if (transferReady && ImageManager.canTransfer(item)) {
                            if (item != imageManager.previewImage) {
                                onLoadFailed();
                            } else {
                                ArrayList<Object> list = new ArrayList<>(1);
                                list.add(item);
                                TransferType displayMode = TransferType.DISP_SINGLE;
                                ImageVariant resizeMode = null;

                                // Single pages transfer with DISP_SINGLE and no variant; preview
                                // mode uses DISP_PREVIEW with the RESIZE variant.
                                if (imageManager.viewMode == ViewMode.VIEW_MODE_PREVIEW) {
                                    displayMode = TransferType.DISP_PREVIEW;
                                    resizeMode = ImageVariant.RESIZE;
                                }

                                DownloadManager downManager = DownloadManager.getInstance();
                                DownloadManager.DownloadQueue queue = downManager.queue;
                                ImageTask imageTask = null;
                                if (queue != null) {
                                    imageTask = queue.current;
                                }
                                CameraItem cameraItem = null;
                                if (imageTask != null) {
                                    cameraItem = imageTask.camera;
                                }
                                // If the current download already belongs to this item's
                                // originalId, nothing is queued. Otherwise all downloads are
                                // cancelled, and DisplayTaskCallback queues this item once the
                                // cancel completes.
                                if (cameraItem == null || cameraItem.originalId != item.originalId) {
                                    DownloadManager.getInstance().cancelDownloadAll(
                                            false,
                                            false,
                                            new DisplayTaskCallback(
                                                    this,
                                                    list,
                                                    displayMode,
                                                    resizeMode,
                                                    imageView));
                                }
                            }
                        }
                    }
                } else if (item.getKind() == 2) {
                    // image is questionable
                    int resourceId = R.drawable.image_question;
                    // A missing resource leaves the view empty, with zero size and type NONE.
                    // Otherwise the size comes from the drawable, and the image is fitted only
                    // once the view has been laid out with a nonzero size.
                    Drawable drawable = null;

                    try {
                        Resources resources = imageView.getResources();
                        drawable = resources.getDrawable(resourceId, null);
                    } catch (Resources.NotFoundException unused) {
                        drawable = null;
                    }

                    if (drawable == null) {
                        imageView.imageWidth = 0;
                        imageView.imageHeight = 0;
                        imageView.dispImageType = DispImageType.NONE;
                    } else {
                        imageView.imageWidth = drawable.getIntrinsicWidth();
                        imageView.imageHeight = drawable.getIntrinsicHeight();

                        if (imageView.getHeight() != 0 &&
                                imageView.getWidth() != 0) {
                            imageView.fitImage(false);
                        }

                        imageView.dispImageType = DispImageType.THUMBNAIL;
                    }
                    imageView.setImageDrawable(drawable);
                } else {
                    // With no local or label file and no placeholder case, the page is cleared and
                    // ImageManager.loadImage is asked for the item; in preview mode
                    // onPreviewDisplayed is called first.
                    zoomImageView.setImageBitmap(null);

                    if (imageManager.viewMode == ViewMode.VIEW_MODE_PREVIEW) {
                        onPreviewDisplayed(item);
                    }

                    imageManager.loadImage(0, item);
                }
            } else {
                zoomImageView.setImageBitmap(null);
            }

            String.format("  item:%b, thumbPath:%b",
                    item != null,
                    item != null && item.getLabel() != null);
        }

        public final void requestImageLoad(CameraItem item, boolean isContinueLoad, View view) {
            // Loads start only while the pager is idle and only for ImageManager's preview image;
            // any other call is ignored.
            if (this.recyclerView != null &&
                    this.recyclerView.getScrollState() == 0 &&
                    item == ImageManager.instance.previewImage) {
                PreviewImageLoader.PreviewTask task = null;
                String fileName = null;

                // The primary name is preferred; with neither name set, nothing is loaded.
                if (item.getPrimaryName() != null) {
                    fileName = item.getPrimaryName();
                } else if (item.getSecondaryName() != null) {
                    fileName = item.getSecondaryName();
                }

                if (fileName != null) {
                    // A fresh load is skipped when the loader is already working on this item. A
                    // continued load, as from bindImage's rank check or DisplayTaskCallback's
                    // retry, goes ahead.
                    if (!isContinueLoad) {
                        PreviewImageLoader.markLoading();
                        if (item == PreviewImageLoader.INSTANCE.currentImage) {
                            return;
                        }
                    }
                    PreviewImageLoader.markLoading();

                    int orientation = item.getOrientation();
                    // The view is held weakly, so a queued request does not keep it reachable.
                    WeakReference<View> viewReference = new WeakReference<>(view);
                    PreviewImageLoader.INSTANCE.listener = this;

                    // With no task in the loader's queue slot, a new task is created, stored and
                    // started. Otherwise the request is appended to the running task's list under
                    // that list's lock.
                    task = PreviewImageLoader.INSTANCE.queue;
                    if (task == null) {
                        task = new PreviewImageLoader.PreviewTask(
                                fileName,
                                item,
                                orientation,
                                viewReference);
                        PreviewImageLoader.INSTANCE.queue = task;
                        task.execute(null);
                    } else {
                        synchronized (task.requests) {
                            PreviewImageLoader.LoadRequest request = new PreviewImageLoader.LoadRequest(
                                    fileName,
                                    item,
                                    orientation,
                                    viewReference);

                            task.requests.add(request);
                        }
                    }
                }
            }
        }

    }

}
