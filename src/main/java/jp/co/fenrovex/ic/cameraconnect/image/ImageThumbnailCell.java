/*
 * Shows one CameraItem in the image grid: its thumbnail, an optional info panel, check marks,
 * status badges and, in the select tray, transfer progress. bindItem is the entry point: it stores
 * the item, fills the info panel when the shared showInfo flag is on, and picks the thumbnail
 * source from ImageManager's view mode, reading pendingTransfer in the select tray when no local
 * file exists. It then sets check marks and badges from ImageManager.matchesImageType. The static
 * createCounter, showInfo and cellHeight are shared by all cells, and onMeasure sizes the cell
 * from cellHeight and showInfo. Taps and long presses go to a weakly held ItemTapListener, but
 * only while an item is bound and position is non-negative.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovex.eos.CameraItem;

import java.io.File;
import java.lang.ref.WeakReference;

import app.image.listeners.BitmapCache;
import app.dialog2.ProgressAnimation;
import info.ImageInfoFormatter;
import jp.co.fenrovex.ic.cameraconnect.common.CCCircleProgressView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager.ImageType;
import jp.co.fenrovex.ic.mft.R;
import app.transfer2.ImageTask;
import app.iptc.CameraCodeNames;

public final class ImageThumbnailCell extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Incremented once per constructed cell, so createId values run 0, 1, 2 in creation order.
     */
    public static int createCounter = 0;
    /**
     * Shared by every cell: when true, the constructor inflates the info stub, bindItem fills it,
     * and onMeasure gives the picture a 3:2 width.
     */
    public static boolean showInfo = false;
    /**
     * Height onMeasure applies when the parent does not impose an exact height; it is capped by an
     * AT_MOST limit.
     */
    public static int cellHeight = 0;
    /**
     * This and the other info-panel views below stay null until inflateInfoViews runs.
     */
    public TextView ratingText;
    public TextView compText;
    public ImageView compImage;
    public TextView isoText;
    public ImageView isoImage;
    public TextView avText;
    public ImageView avImage;
    public ImageView tvImage;
    public TextView tvText;
    public TextView dateText;
    public TextView nameText;
    public int createId;
    /**
     * onMeasure rewrites this view's layout params on every non-exact measure pass.
     */
    public View thumbnailLayout;
    public ImageView thumbnailImage;
    public View selectImage;
    public View selectMultiImage;
    public View selectMultiFrame;
    public ImageView audioCameraImage;
    public ImageView audioSmartphoneImage;
    public ImageView uploadImage;
    public ImageView editImage;
    public ImageView protectImage;
    
    public ImageView zoomImage;
    /**
     * Null until the info stub is inflated; updateBackgroundColors and onMeasure check for null
     * before using it.
     */
    public View infoView;
    
    public CCCircleProgressView circleProgress;
    public CameraItem item = null;
    /**
     * -1 means no position has been assigned; onClick and onLongClick ignore input while the value
     * is negative.
     */
    public int position = -1;
    /**
     * Read from a dimension resource in the constructor and applied to the info panel in
     * onMeasure.
     */
    public int infoWidth = 0;


    /* ============================================================
     * Constructors
     * ============================================================ */
    public ImageThumbnailCell(Context context) {
        super(context, null, 0);

        // Post-increment gives the first cell id 0 and advances the shared counter for the next
        // cell.
        this.createId = ImageThumbnailCell.createCounter++;

        LayoutInflater.from(context).inflate(R.layout.image_thumb_cell, this);

        this.thumbnailLayout = findViewById(R.id.image_thumbnail_img_layout);
        this.thumbnailImage = (ImageView) findViewById(R.id.image_thumbnail_image);
        this.selectImage = findViewById(R.id.image_thumbnail_select_img);
        this.selectMultiImage = findViewById(R.id.image_thumbnail_select_multi_img);
        this.selectMultiFrame = findViewById(R.id.image_thumbnail_select_multi_frame);
        this.audioCameraImage = (ImageView) findViewById(R.id.image_thumbnail_audio_camera_img);
        this.audioSmartphoneImage = (ImageView) findViewById(R.id.image_thumbnail_audio_smartphone_img);
        this.uploadImage = (ImageView) findViewById(R.id.image_thumbnail_upload_img);
        this.editImage = (ImageView) findViewById(R.id.image_thumbnail_edit_img);
        this.protectImage = (ImageView) findViewById(R.id.image_thumbnail_protect_img);
        this.zoomImage = (ImageView) findViewById(R.id.image_thumbnail_zoom_img);
        this.circleProgress = (CCCircleProgressView) findViewById(R.id.image_thumbnail_circle_progress);

        // Inflates the panel only if info display is already on; bindItem inflates it lazily if
        // the flag is switched on later.
        if (ImageThumbnailCell.showInfo) {
            inflateInfoViews();
        }

        Resources res = getResources();

        this.infoWidth = res.getDimensionPixelSize(R.dimen.image_multi_cell_part_info_width);

        setOnClickListener(this);
        setOnLongClickListener(this);

        // The zoom icon gets its own listener so onClick can tell a zoom tap from a tap on the
        // cell body.
        this.zoomImage.setOnClickListener(this);
    }

    /* ============================================================
     * Information display
     * ============================================================ */
    private void setInfoContents(CameraItem item) {
        // Items of kind 2 show only their name; the other fields become INVISIBLE, which keeps
        // their layout space.
        if (item.getKind() == 2) {
            this.nameText.setVisibility(TextView.VISIBLE);
            this.dateText.setVisibility(TextView.INVISIBLE);
            this.tvText.setVisibility(TextView.INVISIBLE);
            this.tvImage.setVisibility(ImageView.INVISIBLE);
            this.avText.setVisibility(TextView.INVISIBLE);
            this.avImage.setVisibility(ImageView.INVISIBLE);
            this.isoText.setVisibility(TextView.INVISIBLE);
            this.isoImage.setVisibility(ImageView.INVISIBLE);
            this.compText.setVisibility(TextView.INVISIBLE);
            this.compImage.setVisibility(ImageView.INVISIBLE);
            this.ratingText.setVisibility(TextView.INVISIBLE);
        }
        else {
            this.nameText.setVisibility(TextView.VISIBLE);
            this.dateText.setVisibility(TextView.VISIBLE);

            // Each exposure icon below is shown only when isMov holds and its value is neither
            // null nor empty.
            boolean isMov = (item.mediaType == 2);

            this.avText.setVisibility(isMov ? TextView.VISIBLE : TextView.INVISIBLE);
            this.avImage.setVisibility(!isMov || (item.getAperture() == null || item.getAperture().equals(""))
                    ? ImageView.INVISIBLE : ImageView.VISIBLE);
            this.tvText.setVisibility(TextView.VISIBLE);
            // Unlike the other icons, the shutter-speed icon uses GONE, so it gives up its layout
            // space when hidden.
            this.tvImage.setVisibility(!isMov || (item.getShutterSpeed() == null || item.getShutterSpeed().equals(""))
                    ? ImageView.GONE : ImageView.VISIBLE);
            this.isoText.setVisibility(isMov ? TextView.VISIBLE : TextView.INVISIBLE);
            this.isoImage.setVisibility(!isMov || (item.getIso() == null || item.getIso().equals(""))
                    ? ImageView.INVISIBLE : ImageView.VISIBLE);
            this.compText.setVisibility(isMov ? TextView.VISIBLE : TextView.INVISIBLE);
            this.compImage.setVisibility(!isMov || (item.getExposureComp() == null || item.getExposureComp().equals(""))
                    ? ImageView.INVISIBLE : ImageView.VISIBLE);
            this.ratingText.setVisibility(TextView.VISIBLE);
        }

        // Refreshes the background colours for the current view mode before the texts are filled.
        updateBackgroundColors();

        this.nameText.setText(item.fileName);

        // Kind-2 items stop after the name, so their date, exposure and rating texts are not
        // rewritten here.
        if (item.getKind() == 2) {
            return;
        }

        String srcString = ImageInfoFormatter.formatDate(item);
        this.dateText.setText(srcString);

        if ((item.getAperture() != null) && !item.getAperture().equals("")) {
            // The aperture value is appended to a builder created from "F", so an aperture of
            // "5.6" is shown as "F5.6"; a null or empty aperture clears the text.
            StringBuilder fNumberBuffer = CameraCodeNames.newStringBuilder("F");
            fNumberBuffer.append(item.getAperture());
            this.avText.setText(fNumberBuffer.toString());
        } else {
            this.avText.setText("");
        }

        // The same text view shows the shutter speed when mediaType is 2, the duration when it is
        // 3, and nothing for any other type.
        if (item.mediaType == 2) {
            this.tvText.setText(item.getShutterSpeed());
        } else if (item.mediaType == 3) {
            this.tvText.setText(item.getDuration());
        } else {
            this.tvText.setText("");
        }

        this.isoText.setText(item.getIso());
        this.compText.setText(item.getExposureComp());

        String rateStr = ImageInfoFormatter.formatRating(item);
        this.ratingText.setText(rateStr);

        // The panel is made visible only after its contents are set; bindItem hides it with GONE
        // when info display is off.
        this.infoView.setVisibility(VISIBLE);
    }

    /**
     * Must run at most once per cell, because ViewStub.inflate removes the stub from the hierarchy
     * and a second lookup by its id returns null; callers check infoView for null first.
     */
    public final void inflateInfoViews() {
        this.infoView = ((ViewStub) this.findViewById(R.id.stub_image_thumb_cell_info)).inflate();

        this.nameText = (TextView) this.findViewById(R.id.image_info_name_text);
        this.dateText = (TextView) this.findViewById(R.id.image_info_date_text);
        this.tvImage = (ImageView) this.findViewById(R.id.image_info_tv_image);
        this.tvText = (TextView) this.findViewById(R.id.image_info_tv_text);
        this.avImage = (ImageView) this.findViewById(R.id.image_info_av_image);
        this.avText = (TextView) this.findViewById(R.id.image_info_av_text);
        this.isoImage = (ImageView) this.findViewById(R.id.image_info_iso_image);
        this.isoText = (TextView) this.findViewById(R.id.image_info_iso_text);
        this.compImage = (ImageView) this.findViewById(R.id.image_info_comp_image);
        this.compText = (TextView) this.findViewById(R.id.image_info_comp_text);
        this.ratingText = (TextView) this.findViewById(R.id.image_info_rating_text);
    }

    /**
     * A null item only clears the stored item, leaving the view's previous contents on screen. For
     * a non-null item, refetchThumbs decides whether a missing thumbnail is requested from
     * ImageManager in non-tray modes.
     */
    public final void bindItem(CameraItem item, boolean refetchThumbs) {
        ImageManager imgManager = ImageManager.instance;

        this.item = item;

        if (item != null) {
            // Inflates the panel lazily when info display was switched on after this cell was
            // created.
            if (ImageThumbnailCell.showInfo) {
                if (this.infoView == null) {
                    inflateInfoViews();
                }

                setInfoContents(item);
            }
            else if (this.infoView != null) {
                this.infoView.setVisibility(View.GONE);
            }

            updateBackgroundColors();

            // The progress ring is hidden by default; only the select-tray transfer branch below
            // shows it again.
            this.circleProgress.setVisibility(View.GONE);

            CameraItem current = this.item;

            if (current != null) {
                // Tags the image view with the item's effective id.
                this.thumbnailImage.setTag(current.getEffectiveId());

                if (imgManager.viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY) {
                    // Clears the previous bitmap first, so a recycled cell never briefly shows
                    // another item's image.
                    this.thumbnailImage.setImageBitmap(null);

                    if (current.getKind() == 2) {
                        this.thumbnailImage.setImageResource(R.drawable.image_question);
                        this.thumbnailImage.setVisibility(View.VISIBLE);
                    } else {
                        String path;
                        // A synthetic item uses the primary name, otherwise the secondary path.
                        // Only an existing file counts as available locally.
                        if (current.synthetic) {
                            path = current.getPrimaryName();
                        } else {
                            path = current.getSecondaryName();
                        }

                        if (path != null && CameraCodeNames.fileExists(path)) {
                            this.thumbnailImage.setVisibility(View.VISIBLE);
                            this.circleProgress.setVisibility(View.GONE);

                            // With a label: incompatible files get a fixed placeholder; otherwise
                            // the manager's thumbnail is used, or the label path is decoded and
                            // the bitmap is stored in thumbnailCache under the effective id.
                            if (current.getLabel() != null) {
                                if (ImageManager.isIncompatibleFile(current)) {
                                    this.thumbnailImage.setImageResource(R.drawable.image_dummy_hdrpq_cr3);
                                } else {
                                    Bitmap thumbnail = imgManager.getThumbnail(current);
                                    if (thumbnail != null) {
                                        this.thumbnailImage.setImageBitmap(thumbnail);
                                    } else {
                                        ImageView view = this.thumbnailImage;
                                        // decodeFile returns null when the file cannot be decoded,
                                        // and the view is then cleared instead of showing an
                                        // image.
                                        Bitmap bmp = BitmapFactory.decodeFile(current.getLabel());
                                        if (bmp != null) {
                                            BitmapCache thumbnailCache = imgManager.thumbnailCache;
                                            if (thumbnailCache != null) {
                                                thumbnailCache.cache.put(current.getEffectiveId(), bmp);
                                            }
                                        }
                                        view.setImageBitmap(bmp);
                                    }
                                }
                            } else {
                                // Without a label, the cached thumbnail is used if present;
                                // otherwise a ThumbnailCreator is posted to build one into the
                                // ThumbImage subdirectory, named after the item's file name.
                                Bitmap thumbnail = imgManager.getThumbnail(current);
                                if (thumbnail != null) {
                                    this.thumbnailImage.setImageBitmap(thumbnail);
                                } else {
                                    // Deferred thumbnail creation
                                    File cacheDir = SelectTrayCache.getSubDir("ThumbImage");
                                    String cachePath = new File(cacheDir, current.fileName).getAbsolutePath();

                                    // new Handler() binds to the calling thread's Looper, so
                                    // bindItem must run on a thread with a Looper; posting defers
                                    // the work until after the current bind has returned.
                                    new Handler().post(new ThumbnailCreator(imgManager, cachePath, path, current));
                                }
                            }
                        } else {
                            // With no local file, the dummy thumbnail is shown, and
                            // pendingTransfer is used only if its camera has this item's
                            // originalId, so a task left over from a recycled cell is ignored.
                            this.thumbnailImage.setImageResource(R.drawable.image_dummy_thumb);

                            ImageTask task = this.pendingTransfer;
                            if (task != null && task.camera.originalId == this.item.originalId) {
                                // The branches depend on the declaration order of TaskState:
                                // ordinal 0 shows an empty ring on grey, ordinal 1 animates the
                                // ring, ordinal 2 changes nothing, and any other ordinal hides the
                                // ring.
                                int ordinal = task.state.ordinal();
                                if (ordinal == 0) {
                                    this.circleProgress.setVisibility(View.VISIBLE);
                                    this.circleProgress.setProgress(0.0F);
                                    this.thumbnailImage.setImageBitmap(null);
                                    this.thumbnailImage.setBackgroundColor(Color.rgb(204, 204, 204));
                                } else if (ordinal == 1) {
                                    this.circleProgress.setVisibility(View.VISIBLE);
                                    // The ring animates to task.progress over 500 ms; at 100 the
                                    // thumbnail replaces the dummy, and below 100 the image is
                                    // cleared to grey.
                                    Animation animation = new ProgressAnimation(this.circleProgress, task.progress);
                                    animation.setDuration(500L);
                                    this.circleProgress.startAnimation(animation);

                                    if (task.progress == 100) {
                                        if (task.camera.getLabel() != null) {
                                            this.thumbnailImage.setImageBitmap(imgManager.getThumbnail(current));
                                            this.thumbnailImage.setVisibility(View.VISIBLE);
                                        } else {
                                            this.thumbnailImage.setImageBitmap(null);
                                            Bitmap thumbnail = imgManager.getThumbnail(current);
                                            if (thumbnail != null) {
                                                this.thumbnailImage.setImageBitmap(thumbnail);
                                            }
                                        }
                                    } else {
                                        this.thumbnailImage.setImageBitmap(null);
                                        this.thumbnailImage.setBackgroundColor(Color.rgb(204, 204, 204));
                                    }
                                } else if (ordinal != 2) {
                                    this.circleProgress.setVisibility(View.GONE);
                                    this.thumbnailImage.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else if (current.getKind() == 2) {
	                this.thumbnailImage.setImageResource(R.drawable.image_question);
	            } else if (current.getLabel() != null) {
	            	if (ImageManager.isIncompatibleFile(current)) {
	            		this.thumbnailImage.setImageResource(R.drawable.image_dummy_hdrpq_cr3);
	            	} else {
                        this.thumbnailImage.setImageBitmap(imgManager.getThumbnail(current));
                    }
	            } else {
	                this.thumbnailImage.setImageBitmap(null);

	                // An unlabelled item triggers a load request only when the caller asks for a
	                // refetch; otherwise the image simply stays empty.
	                if (refetchThumbs) {
	                    imgManager.loadImage(0, current);
	                }
	            }
            } 
            else {
                this.thumbnailImage.setImageBitmap(null);

                this.selectImage.setVisibility(ImageView.GONE);
                this.selectMultiImage.setVisibility(ImageView.GONE);
                this.uploadImage.setVisibility(ImageView.GONE);
                this.editImage.setVisibility(ImageView.GONE);
                this.audioCameraImage.setVisibility(View.GONE);
                this.audioSmartphoneImage.setVisibility(View.GONE);
                this.infoView.setVisibility(ImageView.GONE);
            }

            // Unlabelled items are non-clickable, except those of kind 2.
            if ((item.getLabel() == null) && (item.getKind() != 2)) {
                setClickable(false);
            } else {
                setClickable(true);
            }

            // Check marks appear only outside the two single-image modes. A CHECK_ON item is
            // always shown selected; its multi-select image and frame are visible only when it is
            // the last checked item and the manager is not yet initialized.
            if (imgManager.viewMode != ImageManager.ViewMode.VIEW_MODE_SINGLE && imgManager.viewMode != ImageManager.ViewMode.VIEW_MODE_SINGLE_IN_GROUP && imgManager.matchesImageType(item, ImageType.IMAGE_TYPE_CHECK_ON)) {
                if (imgManager.lastCheckedId == this.item.getEffectiveId()) {
                    if (!imgManager.initialized) {
                        this.selectImage.setSelected(true);
                        this.selectImage.setVisibility(ImageView.VISIBLE);
                        this.selectMultiImage.setVisibility(View.VISIBLE);
                        this.selectMultiFrame.setVisibility(View.VISIBLE);
                    } else {
                        this.selectImage.setSelected(true);
                        this.selectImage.setVisibility(ImageView.VISIBLE);
                        this.selectMultiImage.setVisibility(View.INVISIBLE);
                        this.selectMultiFrame.setVisibility(View.INVISIBLE);
                    }
                } else {
                    this.selectImage.setSelected(true);
                    this.selectImage.setVisibility(ImageView.VISIBLE);
                    this.selectMultiImage.setVisibility(View.INVISIBLE);
                    this.selectMultiFrame.setVisibility(View.INVISIBLE);
                }
            } else if (imgManager.viewMode != ImageManager.ViewMode.VIEW_MODE_SINGLE && imgManager.viewMode != ImageManager.ViewMode.VIEW_MODE_SINGLE_IN_GROUP && imgManager.matchesImageType(item, ImageType.IMAGE_TYPE_CHECK_OFF)) {
                // CHECK OFF
                if (imgManager.lastCheckedId == item.getEffectiveId()) {

                    if (this.selectImage.isEnabled()) {
                        this.selectImage.setSelected(false);
                        this.selectImage.setVisibility(ImageView.VISIBLE);
                        this.selectMultiImage.setVisibility(View.INVISIBLE);
                        this.selectMultiFrame.setVisibility(View.INVISIBLE);
                    } else {
                        this.selectImage.setSelected(true);
                        this.selectImage.setVisibility(ImageView.VISIBLE);
                        this.selectMultiImage.setVisibility(View.INVISIBLE);
                        this.selectMultiFrame.setVisibility(View.INVISIBLE);
                    }
                } else {
                    this.selectImage.setSelected(false);
                    this.selectImage.setVisibility(ImageView.VISIBLE);
                    this.selectMultiImage.setVisibility(View.INVISIBLE);
                    this.selectMultiFrame.setVisibility(View.INVISIBLE);
                }
            } else {
                // Items that are neither checked nor unchecked, and all items in single-image
                // modes, get no check overlay.
                this.selectImage.setVisibility(ImageView.GONE);
                this.selectMultiImage.setVisibility(ImageView.GONE);
                this.selectMultiFrame.setVisibility(View.GONE);
            }

            // Each badge below is visible exactly when matchesImageType reports the matching type
            // for this item.
            if (imgManager.matchesImageType(item, ImageType.IMAGE_TYPE_UPLOAD)) {
                this.uploadImage.setVisibility(ImageView.VISIBLE);
            } else {
                this.uploadImage.setVisibility(ImageView.GONE);
            }

            if (imgManager.matchesImageType(item, ImageType.IMAGE_TYPE_EDIT)) {
                this.editImage.setVisibility(ImageView.VISIBLE);
            } else {
                this.editImage.setVisibility(ImageView.GONE);
            }
            
            if (imgManager.matchesImageType(item, ImageType.IMAGE_TYPE_AUDIO_IN_CAMERA)) {
                this.audioCameraImage.setVisibility(ImageView.VISIBLE);
            } else {
                this.audioCameraImage.setVisibility(ImageView.GONE);
            }

            if (imgManager.matchesImageType(item, ImageType.IMAGE_TYPE_AUDIO_IN_SMARTPHONE)) {
                this.audioSmartphoneImage.setVisibility(ImageView.VISIBLE);
            } else {
                this.audioSmartphoneImage.setVisibility(ImageView.GONE);
            }

            if (imgManager.matchesImageType(item, ImageType.IMAGE_TYPE_PROTECT)) {
                this.protectImage.setVisibility(View.VISIBLE);
            } else {
                this.protectImage.setVisibility(View.GONE);
            }
            
            if (imgManager.matchesImageType(item, ImageType.IMAGE_TYPE_ZOOM)) {
                this.zoomImage.setVisibility(ImageView.VISIBLE);
            } else {
                this.zoomImage.setVisibility(ImageView.GONE);
            }

            if (ImageThumbnailCell.showInfo) {
                setInfoContents(this.item);
            }
        }
    }

    // Updates background colors for the current view mode
    public final void updateBackgroundColors() {
        // Select-tray mode uses a light grey thumbnail background and a dark grey info panel;
        // every other mode uses black for both. The info-panel views are recoloured only if the
        // panel has been inflated.
        boolean isSelectTray = (ImageManager.instance.viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY);
        int thumbColor = isSelectTray ? Color.rgb(204, 204, 204) : Color.rgb(0, 0, 0);
        int infoColor = isSelectTray ? Color.rgb(50, 50, 50) : Color.rgb(0, 0, 0);

        this.thumbnailImage.setBackgroundColor(thumbColor);

        if (this.infoView != null) {
            this.infoView.setBackgroundColor(infoColor);
            this.nameText.setBackgroundColor(infoColor);
            this.dateText.setBackgroundColor(infoColor);
            this.tvImage.setBackgroundColor(infoColor);
            this.tvText.setBackgroundColor(infoColor);
            this.avImage.setBackgroundColor(infoColor);
            this.avText.setBackgroundColor(infoColor);
            this.isoImage.setBackgroundColor(infoColor);
            this.isoText.setBackgroundColor(infoColor);
            this.compImage.setBackgroundColor(infoColor);
            this.compText.setBackgroundColor(infoColor);
        }
    }

    public final int getCreateId()
    {
        return this.createId;
    }

    public final CameraItem getItem()
    {
        return this.item;
    }

    public final int getPosition()
    {
        return this.position;
    }

    @Override
    public final void onClick(View v)
    {
        // The listener is held weakly, so the cell does not keep it alive; once it has been
        // collected, taps are silently dropped.
        WeakReference<ItemTapListener> tapCallbackRef = this.tapCallbackRef;
        if (tapCallbackRef != null) {
            ItemTapListener tapCallback = tapCallbackRef.get();
            if (tapCallback != null) {
                CameraItem srcItem = this.item;
                if (srcItem != null) {
                    int position = this.position;
                    if (position >= 0) {
                        ImageType type = null;
                        // Only the cell body (NONE) and the zoom icon (ZOOM) are reported; clicks
                        // from any other view are ignored.
                        if (v == this) {
                            type = ImageType.IMAGE_TYPE_NONE;
                        } else if (v == this.zoomImage) {
                            type = ImageType.IMAGE_TYPE_ZOOM;
                        }

                        if (type != null) {
                            tapCallback.onTypeClick(srcItem, position, type);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public final boolean onLongClick(View v) {
        WeakReference<ItemTapListener> tapCallbackRef = this.tapCallbackRef;
        if (tapCallbackRef != null) {
            ItemTapListener tapCallback = tapCallbackRef.get();
            if (tapCallback != null) {
                CameraItem item = this.item;
                if (item != null) {
                    int position = this.position;
                    if (position >= 0) {
                        tapCallback.onItemLongClick(position, item);
                    }
                }
            }
        }
        // Always returns true, so the long press is consumed even when no listener was notified,
        // and no click follows it.
        return true;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int internalWidthMeasureSpec = widthMeasureSpec;
        int internalHeightMeasureSpec = heightMeasureSpec;

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // With an EXACTLY height the parent's specs pass through unchanged. Otherwise, with
        // cellHeight 200 and an AT_MOST limit of 150, the height becomes 150; with showInfo on,
        // the picture width becomes 150 * 3 / 2 = 225.
        if (heightMode != View.MeasureSpec.EXACTLY) {
            // Height
            int height = ImageThumbnailCell.cellHeight;

            if (heightMode == View.MeasureSpec.AT_MOST) {
                height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
            }

            // Width
            int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int width = parentWidth;
            if (ImageThumbnailCell.showInfo) {
                width = (height * 3) / 2;
            }

            View pictureView = this.thumbnailLayout;
            if (pictureView != null) {
                RelativeLayout.LayoutParams pictureLp = (RelativeLayout.LayoutParams) pictureView.getLayoutParams();

                // The layout params are changed in place before super.onMeasure, so RelativeLayout
                // measures the children with these sizes in the same pass.
                pictureLp.width = width;
                pictureLp.height = height;
            }

            View infoView = this.infoView;
            if (infoView != null) {
                RelativeLayout.LayoutParams infoLp = (RelativeLayout.LayoutParams) infoView.getLayoutParams();

                if (ImageThumbnailCell.showInfo) {
                    infoLp.width = this.infoWidth;
                    infoLp.height = height;
                } else {
                    // When info display is off, the panel is collapsed to 0 by 0 rather than
                    // removed.
                    infoLp.width = 0;
                    infoLp.height = 0;
                }
            }

            // The cell itself always takes the full parent width and the computed height, both as
            // EXACTLY specs.
            internalWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY);
            internalHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }

        super.onMeasure(internalWidthMeasureSpec, internalHeightMeasureSpec);
    }

    /* ============================================================
     * Listener
     * ============================================================ */
    public interface ItemTapListener {
        /**
         * Called from onClick with NONE for the cell body or ZOOM for the zoom icon.
         */
        void onTypeClick(final CameraItem item, int position, ImageType type);
        /**
         * Called from onLongClick with the bound position and item.
         */
        void onItemLongClick(int position, final CameraItem item);
    }

    /* ============================================================
     * Data members
     * ============================================================ */
    public WeakReference<ItemTapListener> tapCallbackRef = null;

    /**
     * Set from outside before bindItem is called, as SelectTrayEventListener does; it is read only
     * in select-tray mode when the item has no local file.
     */
    public ImageTask pendingTransfer = null;

    /* ============================================================
     * Accesser / Mutator
     * ============================================================ */
    public void setItemTappedCallbackRef(ItemTapListener listener) {
        // Passing null removes the listener, so later taps are ignored.
        if (listener != null) {
            this.tapCallbackRef = new WeakReference<ItemTapListener>(listener);
        } else {
            this.tapCallbackRef = null;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
