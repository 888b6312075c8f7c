/*
 * Keeps the image-browser state for items on the connected camera: a flat item list, a list of
 * ImageGroup rows built from the camera item database, checks on what kind of item each one is,
 * and a thumbnail cache keyed by effective id. After initialize subscribes the single shared
 * instance to core and camera events, onEvent reacts by clearing, patching or rebuilding that
 * state. A rebuild runs reloadGroups, which gets a grouped DateIndex from getGroupedItems (cached
 * on the database); buildGroups then turns each index entry into an ImageGroup through the fetch,
 * filter and sort steps of loadGroupImages. Adapter positions become group and index pairs through
 * toPosition, which relies on each group's offset and on one header row per group. The groups list
 * is shared and locked by synchronizing on it, pendingLoads is drained by a ThumbnailLoader thread
 * that queueLoad starts, and refreshes are deferred through pendingRefresh, suppressed and a 2000
 * ms Handler callback.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;

import melvador.MelvaDorManager;
import app.dialog2.AppSettings;
import app.dialog2.CameraError;
import app.iptc.CameraCodeNames;
import app.image.listeners.BitmapCache;
import app.image.listeners.NoImageTextUpdater;
import app.lookup.ErrorCodes;
import app.transfer2.DownloadManager;
import app.transfer2.ImageTask;
import transfer.TransferManager;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItemDatabase;
import com.fenrovex.eos.EosEventListener;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.IntPair;
import com.fenrovex.eos.ItemThumbnail;
import com.fenrovex.eos.VolumeState;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives EOS_CORE_EVENT and EOS_CAMERA_EVENT callbacks through onEvent once initialize has
 * subscribed it. All state is in public mutable fields that other classes read and write directly,
 * so the locking rules on groups and pendingLoads below apply to outside callers as well.
 */
public final class ImageManager implements EosEventListener {

    /**
     * The one shared instance. matchesImageType, updateChecked and getImageAt reach state through
     * this field rather than this, so a second ImageManager would read and write the shared
     * instance's view mode and lists instead of its own.
     */
    public static final ImageManager instance = new ImageManager();

    /**
     * Bitmaps keyed by CameraItem.getEffectiveId(). Created in initialize and set to null in
     * release, so every reader checks it for null first.
     */
    public BitmapCache thumbnailCache;
    /**
     * Background thread running a ThumbnailLoader over pendingLoads. queueLoad starts a new one
     * whenever this is null or no longer alive.
     */
    public Thread loaderThread;
    public Thread prefetchThread;
    public ArrayList<ViewMode> viewModes;
    public String ratingOffLabel;
    public Date filterFromDate;
    public Date filterToDate;
    public ViewMode viewMode = ViewMode.VIEW_MODE_MULTI;
    public CameraItem previewImage = null;
    public CameraItem lastImage = null;
    /**
     * Check-selection mode. Value 1 makes the CHECK_ON, CHECK_OFF, SELECT_COUNT and ZOOM checks
     * false; 2 keeps checked items in images; 3 keeps them in checkedImages (see updateChecked).
     */
    public int selectMode = 1;
    /**
     * Flat item list. In select mode 2 it also serves as the checked set that containsImage tests,
     * and sortImages and filterValidImages may replace the list object, so callers must not hold
     * on to the old reference.
     */
    public List<CameraItem> images = new ArrayList<>();
    public ArrayList checkedImages = new ArrayList<>();
    /**
     * When set, CHECK_ON treats the item whose effective id equals lastCheckedId as checked
     * without looking in images, and updateChecked keeps such an item when it is unchecked.
     */
    public boolean checkOnlyCurrent = false;
    public boolean initialized = false;
    public int lastCheckedId = -1;
    public ViewerCallback viewer = null;
    /**
     * Items of one storage group, used in place of groups while viewMode is GROUP or
     * SINGLE_IN_GROUP.
     */
    public ImageSelection groupSelection = new ImageSelection();
    public FilterMode filterMode = FilterMode.FILTER_MODE_NONE;
    public boolean excludeUploaded = false;
    /**
     * Read through getGroupBy, which overrides this while sortLocked is true. The code branches on
     * the ordinal of this value: 0 pairs with folder (SdkRef) entries, 1 with ModelGroup rating
     * entries and 2 with DateGroup entries.
     */
    public EOSItemDatabase.InfoType groupBy = EOSItemDatabase.InfoType.EOS_DATABASE_INFO_DIRECTORY;
    public EOSItemDatabase.SortOrder sortOrder = EOSItemDatabase.SortOrder.EOS_ORDER_LOW_TO_HIGH;
    /**
     * Boxed flag unboxed by getSortOrder and getGroupBy; while it is true those getters return
     * fixed values instead of sortOrder and groupBy.
     */
    public Boolean sortLocked = Boolean.FALSE;
    public ActivityCallback activity = null;
    public ViewChangeListener viewChangeListener = null;
    /**
     * Last index from getGroupedItems. loadGroupImages(i) reads entry i of it, so groups are
     * always built from this index in its current order.
     */
    public EOSItemDatabase.DateIndex itemGroups = null;
    public EOSItemDatabase database = null;
    /**
     * Rows shown in the grouped views, in display order. Every reader and writer here synchronizes
     * on this list; code outside this class that touches it needs the same lock to keep toPosition
     * and buildGroups consistent.
     */
    public ArrayList<ImageGroup> groups = new ArrayList<>();
    /**
     * Total items across all groups, collapsed ones included. buildGroups sets it and onEvent
     * lowers it by one for each removed item.
     */
    public int imageCount = 0;
    public boolean autoSelect = true;
    /**
     * A refresh is owed. tryRefresh only runs when this is set, viewMode is MULTI and suppressed
     * is false; exitSelectMode clears it.
     */
    public boolean pendingRefresh = false;
    /**
     * Set while a burst of item events is being handled; it blocks tryRefresh and loadImage until
     * a delayed callback in onEvent clears it.
     */
    public boolean suppressed = false;
    public boolean reloadRequested = false;
    public boolean refreshDone = false;
    public int refreshTarget = -1;
    /**
     * new Handler() binds to the Looper of the thread that constructs the instance. onEvent uses
     * it for 2000 ms delayed refreshes and calls removeCallbacksAndMessages(null) before each
     * post, so only the latest scheduled refresh runs.
     */
    public Handler handler = new Handler();
    /**
     * Set by checkCameraState when the database is not ready yet; onEvent answers it when event
     * type 47 arrives.
     */
    public ResultCallback resultCallback;
    /**
     * When set, countStats leaves out JPEG items that already have a matching upload record.
     */
    public boolean skipDuplicates;
    public ImageCounts counts;
    public CountListener countListener;
    /**
     * Single-thread executor created with the instance.
     */
    public ExecutorService executor;
    public ImageSetListener imageSetListener;
    public boolean loadingEnabled;
    public ThumbnailListener thumbnailListener;
    public long timeOffset;
    /**
     * Items waiting for a thumbnail, shared with the loader thread and locked on itself. queueLoad
     * adds an item only when it is not already present.
     */
    public final ArrayList<CameraItem> pendingLoads;
    public boolean loaderRunning;
    public ImageListener imageListener;
    /**
     * Final list created here; nothing in this class adds to it.
     */
    public final ArrayList<SelectTrayCache.Entry> searchEntries;

    /**
     * Field initializers run before this body, so only the fields declared without one are set
     * here. The executor and the lists are created once for the single shared instance.
     */
    public ImageManager() {
        new ArrayList<>();
        this.resultCallback = null;
        this.skipDuplicates = false;
        this.counts = new ImageCounts();
        this.countListener = null;
        this.executor = Executors.newSingleThreadExecutor();
        this.imageSetListener = null;
        this.loadingEnabled = true;
        this.thumbnailListener = null;
        this.timeOffset = 0L;
        this.pendingLoads = new ArrayList<>();
        this.loaderRunning = false;
        this.imageListener = null;
        this.searchEntries = new ArrayList<>();
    }

    /**
     * Needs every one of these to be true: a camera and an item are present, the kind is not 2,
     * the media type is 2, isIncompatibleFile is false and the camera reports the item
     * downloadable. For a CR2 item it also needs a feature level other than 4, or isNotSpecial.
     * Example: a CR2 item on a feature-level-4 camera whose isNotSpecial is false gives false,
     * while the same item on a level-3 camera gives true.
     */
    public static boolean canTransfer(CameraItem item) {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (camera != null && item != null && item.getKind() != 2 && item.mediaType != 3) {
            if (!isIncompatibleFile(item) && camera.isDownloadable(item) && item.mediaType == 2
                    && (item.format != CameraItem.ItemFormat.EOS_FORMAT_CR2 || camera.getFeatureLevel() != 4 || camera.isNotSpecial())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a special model, displayType 5, and a storage group (item.groupId) holding two
     * or more items. The item is dereferenced only after the camera checks pass, so a null item
     * with no camera gives false.
     */
    public static boolean isGroupedImage(CameraItem item) {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        return camera != null && camera.isSpecialModel() && item.displayType == 5
                && camera.getDatabase().getItemsByStorage(item.groupId).size() > 1;
    }

    /**
     * The state that most camera-side paths wait for: a camera object, connected, with an item
     * database loaded.
     */
    public static boolean isCameraReady() {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        return camera != null && camera.connected && camera.getDatabase() != null;
    }

    /**
     * A null label counts as incompatible. Only HEIF and HDR_CR3 formats are checked further, and
     * they pass only when the label ends with ".JPG", matched case-sensitively. Example: a HEIF
     * item labelled "A.HIF" or "A.jpg" is incompatible, "A.JPG" is not; every other format with a
     * label is compatible.
     */
    public static boolean isIncompatibleFile(CameraItem item) {
        if (item.getLabel() == null) {
            return true;
        }
        CameraItem.ItemFormat format = item.format;
        if (format != CameraItem.ItemFormat.EOS_FORMAT_HEIF && format != CameraItem.ItemFormat.EOS_FORMAT_HDR_CR3) {
            return false;
        }
        return !item.getLabel().endsWith(".JPG");
    }

    /**
     * Compares the item's sortKey with the type of the database's current volume. Gives false when
     * the item is null, or when no connected camera with a loaded database exists; onEvent uses it
     * to ignore events for items on another volume.
     */
    public static boolean isCurrentCameraImage(CameraItem item) {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        VolumeState volume;
        if (camera != null && camera.connected && camera.getDatabase() != null) {
            volume = camera.getDatabase().volume;
        } else {
            volume = null;
        }
        return item != null && volume != null && item.sortKey == volume.type;
    }

    /**
     * The codes are chosen in order of precedence. Code 3 means not connected. Among connected
     * states, a non-zero photo count gives 6, then a card that is not writable gives 7. An item
     * that is not kind 1, or comes from another camera, gives 8. Otherwise the code is 1.
     */
    public static CameraError getStatus(CameraItem item) {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        int code = 1;
        if (camera != null && camera.connected) {
            if (camera.getPhotoCount() != 0) {
                code = 6;
            } else if (!camera.isWritable()) {
                code = 7;
            } else if (item.getKind() != 1 || item.isOtherCamera()) {
                code = 8;
            }
        } else {
            code = 3;
        }
        return CameraError.create(code);
    }

    /**
     * RAW_AND_JPEG grouping normally, CREATIVE_SHOT for a connected special model. loadGroupImages
     * passes this set to EOSItemDatabase.filterGroups for every group type.
     */
    public static EnumSet getGroupFilter() {
        EnumSet filter = EnumSet.of(EOSItemDatabase.GroupFilter.EOS_GROUP_FILTER_RAW_AND_JPEG);
        EOSCamera camera = EOSCore.INSTANCE.camera;
        return camera != null && camera.connected && camera.isSpecialModel()
                ? EnumSet.of(EOSItemDatabase.GroupFilter.EOS_GROUP_FILTER_CREATIVE_SHOT) : filter;
    }

    /**
     * Builds the text "yyyy/MM/dd" from the group's fields with Locale.US so the digits stay
     * ASCII, parses it back as a Date, then formats it as a MEDIUM date in the default locale. An
     * empty group returns null. buildGroups uses the label as the group's identity for keeping
     * collapsed groups collapsed, and collectMatchingImages compares it with item labels as plain
     * strings.
     */
    public static String formatDateLabel(EOSItemDatabase.DateGroup dateGroup) {
        int size = dateGroup.groupItems.size();
        Date date = null;
        String label = null;
        if (size > 0) {
            String text = String.format(Locale.US, "%04d/%02d/%02d", Integer.valueOf(dateGroup.year),
                    Integer.valueOf(dateGroup.month), Integer.valueOf(dateGroup.day));
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            try {
                date = format.parse(text);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The calendar only carries the parsed instant over to the formatter; the formatter
            // itself is not given a time zone here.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(date.getTime());
            label = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(calendar.getTime());
        }
        return label;
    }

    /**
     * Counts entries of the shared list whose file name passes CameraCodeNames.fileExists: the
     * primary name for synthetic items, the secondary name otherwise. Items with no name are not
     * counted.
     */
    public static int countSupportedImages() {
        int count = 0;
        for (CameraItem item : instance.images) {
            String name;
            if (item.synthetic) {
                name = item.getPrimaryName();
            } else {
                name = item.getSecondaryName();
            }
            if (name != null && CameraCodeNames.fileExists(name)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Picks select-tray items that belong in one group so loadGroupImages can append them. For
     * group ordinal 0 an entry matches when its source item's originalId equals that of some item
     * in list; ordinal 1 matches on rating through ErrorCodes.isSame; ordinal 2 matches when the
     * item's shooting date formats to the same MEDIUM label as the group. Other ordinals add
     * nothing. The tray's own item (entry.item) is added, not its source item.
     */
    public static ArrayList collectMatchingImages(EOSItemDatabase.InfoType infoType, EOSItemDatabase.ModelGroup ratingGroup,
            EOSItemDatabase.DateGroup dateGroup, List list) {
        ArrayList result = new ArrayList<>();
        for (SelectTrayCache.Entry entry : SelectTrayCache.instance.entries) {
            CameraItem item = entry.item;
            int ordinal = infoType.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        continue;
                    }
                    // Recomputed for each tray entry. An item without a shooting date gets an
                    // empty label and so cannot equal a non-null group label.
                    String label = formatDateLabel(dateGroup);
                    String itemLabel;
                    if (item.getShootingDate() != null) {
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        calendar.setTimeInMillis(item.getShootingDate().getTime());
                        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                        format.setTimeZone(calendar.getTimeZone());
                        itemLabel = format.format(calendar.getTime());
                    } else {
                        itemLabel = "";
                    }
                    if (label.equals(itemLabel)) {
                        result.add(item);
                    }
                    continue;
                }
                if (ErrorCodes.isSame(ratingGroup.model, item.getRating())) {
                    result.add(item);
                }
                continue;
            }
            // An entry is added once for each element of list with the same originalId, so two
            // matching list items add it twice.
            for (CameraItem listed : (List<CameraItem>) list) {
                if (listed.originalId == entry.sourceItem.originalId) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * sortLocked forces LOW_TO_HIGH whatever sortOrder holds.
     */
    public final EOSItemDatabase.SortOrder getSortOrder() {
        if (sortLocked) {
            return EOSItemDatabase.SortOrder.EOS_ORDER_LOW_TO_HIGH;
        }
        return sortOrder;
    }

    /**
     * sortLocked forces year-month-day date grouping whatever groupBy holds.
     */
    public final EOSItemDatabase.InfoType getGroupBy() {
        if (sortLocked) {
            return EOSItemDatabase.InfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY;
        }
        return groupBy;
    }

    /**
     * Resets the browser for a new session: clears the refresh flags, starts with MULTI as the
     * only view mode, makes a new thumbnail cache and re-enables loading. Call it before any other
     * method that reads thumbnailCache or viewModes, and call release to undo it.
     */
    public final void initialize(Context context) {
        this.pendingRefresh = false;
        this.suppressed = false;
        this.reloadRequested = false;
        this.imageCount = 0;
        ArrayList<ViewMode> modes = this.viewModes = new ArrayList<>();
        ViewMode multi = ViewMode.VIEW_MODE_MULTI;
        modes.add(multi);
        // Leaves viewMode unchanged when it is already MULTI. Even when it switches, tryRefresh
        // does nothing here because pendingRefresh was just cleared.
        this.setViewMode(multi);
        this.selectMode = 1;
        this.filterMode = FilterMode.FILTER_MODE_NONE;
        this.thumbnailCache = new BitmapCache();
        this.loadingEnabled = true;

        EOSCore core = EOSCore.INSTANCE;
        EOSCamera camera = core.camera;
        // Cameras at feature level 3 turn autoSelect off, which makes isAtGroupTop return false
        // for every position.
        if (camera != null && camera.getFeatureLevel() == 3) {
            this.autoSelect = false;
        } else {
            this.autoSelect = true;
        }

        this.ratingOffLabel = context.getString(jp.co.fenrovex.ic.mft.R.string.str_image_rating_off);
        this.filterFromDate = null;
        this.filterToDate = null;
        EOSCamera current = core.camera;
        if (current != null && current.connected) {
            // For a connected camera that is not at feature level 3 and whose model is not known,
            // a saved rating grouping is rewritten to sort type 2 and order type 1. The writes
            // come before groupBy and sortOrder are read from the same settings, and each put is
            // committed right away. A null editor skips that write.
            if (current.getFeatureLevel() != 3 && !current.isModelKnown()) {
                AppSettings settings = AppSettings.INSTANCE;
                if (settings.getImageSetSortType() == EOSItemDatabase.InfoType.EOS_DATABASE_INFO_RATING) {
                    SharedPreferences.Editor editor = settings.editor;
                    if (editor != null) {
                        editor.putInt("IMAGE_SET_SORT_TYPE", 2);
                        settings.editor.commit();
                    }
                    SharedPreferences.Editor orderEditor = settings.editor;
                    if (orderEditor != null) {
                        orderEditor.putInt("IMAGE_SET_ORDER_TYPE", 1);
                        settings.editor.commit();
                    }
                }
            }
            // groupBy and sortOrder are taken from settings only while a camera is connected;
            // otherwise they keep their previous values.
            AppSettings settings = AppSettings.INSTANCE;
            this.groupBy = settings.getImageSetSortType();
            this.sortOrder = settings.getImageSetOrderType();
        }

        // Drops any registration left by an earlier initialize before subscribing to both event
        // types.
        EventBus.instance.unsubscribe(this);
        EventBus.instance.subscribe(CoreEvent.EventType.EOS_CORE_EVENT, this);
        EventBus.instance.subscribe(CoreEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * A ready camera rebuilds groups at once and answers DEFAULT synchronously. Otherwise a
     * connected camera without a database is asked to download the directory of its active volume,
     * and the callback is kept, wrapped, until event type 47 answers it with DEFAULT or error 67.
     * With no camera the callback waits for that event in the same way.
     */
    public final void checkCameraState(ResultCallback callback) {
        if (isCameraReady()) {
            this.reloadGroups(false);
            callback.onResult(CameraError.DEFAULT);
        } else {
            DelegatingStateListener listener = new DelegatingStateListener(callback);
            EOSCore core = EOSCore.INSTANCE;
            EOSCamera camera = core.camera;
            if (camera != null && camera.connected && camera.getDatabase() == null) {
                camera.downloadDirectory(core.camera.findActiveVolume());
            }
            this.resultCallback = listener;
        }
    }

    public final boolean isSuppressed() {
        return this.suppressed;
    }

    /**
     * True when the position is a group header row. Example: groups of 5 and 3 items at offsets 0
     * and 5 give, with headers, position 0 as group 0 index -1 (a header) and position 6 as group
     * 1 index -1, so both return true while position 1 maps to the first image.
     */
    public final boolean isAtGroupTop(ViewMode mode, int position) {
        if (!this.autoSelect) {
            return false;
        }
        ViewMode multi = ViewMode.VIEW_MODE_MULTI;
        if (mode != multi) {
            return false;
        }
        return this.toPosition(position, multi, true).second == -1;
    }

    /**
     * GROUP mode always answers true. Elsewhere the group's selected flag is read under the groups
     * lock, and an index out of range answers false rather than throwing.
     */
    public final boolean isSectionSelected(int index) {
        if (this.viewMode == ViewMode.VIEW_MODE_GROUP) {
            return true;
        }
        boolean selected;
        synchronized (this.groups) {
            selected = false;
            try {
                selected = this.groups.get(index).selected;
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return selected;
    }

    /**
     * Adds one for each item whose local file passes fileExists and one for each item of kind 2,
     * then compares the sum with the list size. An empty list always gives false.
     */
    public final boolean isAllSelected() {
        int size = this.getListSize();
        boolean all = false;
        if (size > 0) {
            int count = 0;
            for (CameraItem item : this.images) {
                String name;
                if (item.synthetic) {
                    name = item.getPrimaryName();
                } else {
                    name = item.getSecondaryName();
                }
                if (name != null && CameraCodeNames.fileExists(name)) {
                    count++;
                }
                if (item.getKind() == 2) {
                    count++;
                }
            }
            if (count == this.getListSize()) {
                all = true;
            }
        }
        return all;
    }

    /**
     * Answers whether an item has a given property, used for badges and filtering. A null item is
     * false for every type. Each branch returns false when its test fails and otherwise reaches
     * the final return true; FORMAT has no test and so is true for any item, while HDRPQ and NONE
     * fall into the last branch and are false. selectMode is read from this, but viewMode is read
     * from the shared instance.
     */
    public final boolean matchesImageType(CameraItem item, ImageType type) {
        CameraItem.ItemFormat mp4 = CameraItem.ItemFormat.EOS_FORMAT_MP4;
        ImageType moviePlay = ImageType.IMAGE_TYPE_MOVIE_PLAY;
        ViewMode single = ViewMode.VIEW_MODE_SINGLE;
        ViewMode multi = ViewMode.VIEW_MODE_MULTI;
        if (item == null) {
            return false;
        }
        if (type == ImageType.IMAGE_TYPE_GPS) {
            HashMap<String, Object> exif;
            // exifMap is read under the item's own lock, the same lock used for updatedDate and
            // saveMode.
            synchronized (item) {
                exif = item.exifMap;
            }
            if (exif == null) {
                return false;
            }
        } else if (type == ImageType.IMAGE_TYPE_DOWNLOADED) {
            DownloadManager downloadManager = DownloadManager.getInstance();
            SparseArray<ImageTask> tasks = downloadManager.tasks;
            if (tasks == null || tasks.size() <= 0 || downloadManager.tasks.get(item.getEffectiveId()) == null) {
                return false;
            }
        } else if (type != ImageType.IMAGE_TYPE_FORMAT) {
            if (type == ImageType.IMAGE_TYPE_SIZE) {
                if (item.mediaType != 3) {
                    return false;
                }
            } else if (type == ImageType.IMAGE_TYPE_GROUP) {
                ViewMode mode = instance.viewMode;
                if (!isGroupedImage(item) || mode != multi && mode != single) {
                    return false;
                }
            } else {
                ImageType checkOn = ImageType.IMAGE_TYPE_CHECK_ON;
                // CHECK_ON: false in select mode 1 and for grouped items shown in MULTI or SINGLE.
                // When checkOnlyCurrent is set and the item is the last checked one, it is true
                // without a lookup; otherwise the answer is whether images contains the item.
                if (type == checkOn) {
                    if (selectMode == 1) {
                        return false;
                    }
                    ImageManager manager = instance;
                    ViewMode mode = manager.viewMode;
                    if (isGroupedImage(item) && (mode == multi || mode == single)) {
                        return false;
                    }
                    if (!manager.checkOnlyCurrent || manager.lastCheckedId != item.getEffectiveId()) {
                        return manager.containsImage(item);
                    }
                } else if (type == ImageType.IMAGE_TYPE_SELECT_COUNT) {
                    if (selectMode == 1) {
                        return false;
                    }
                    ViewMode mode = instance.viewMode;
                    if (!isGroupedImage(item) || mode != multi && mode != single) {
                        return false;
                    }
                    int groupId = item.groupId;
                    EOSCamera camera = EOSCore.INSTANCE.camera;
                    int selectedCount;
                    List list;
                    if (camera != null && (list = camera.getDatabase().getItemsByStorage(groupId)) != null) {
                        selectedCount = 0;
                        for (CameraItem groupItem : (List<CameraItem>) list) {
                            if (containsImage(groupItem)) {
                                selectedCount++;
                            }
                        }
                    } else {
                        selectedCount = 0;
                    }
                    if (selectedCount <= 0) {
                        return false;
                    }
                } else {
                    // CHECK_OFF is the inverse of CHECK_ON for items that CHECK_ON considers, and
                    // false in select mode 1 and for grouped items in MULTI or SINGLE.
                    if (type == ImageType.IMAGE_TYPE_CHECK_OFF) {
                        boolean unchecked = false;
                        if (selectMode != 1) {
                            ViewMode mode = instance.viewMode;
                            if (isGroupedImage(item) && (mode == multi || mode == single)) {
                                return false;
                            }
                            unchecked = !matchesImageType(item, checkOn);
                        }
                        return unchecked;
                    }
                    // ZOOM: false in select mode 1 and for items that MOVIE_PLAY accepts. A
                    // grouped item needs GROUP mode; any other item needs MULTI.
                    if (type == ImageType.IMAGE_TYPE_ZOOM) {
                        if (selectMode == 1 || matchesImageType(item, moviePlay)) {
                            return false;
                        }
                        ViewMode mode = instance.viewMode;
                        if (isGroupedImage(item) ? mode != ViewMode.VIEW_MODE_GROUP : mode != multi) {
                            return false;
                        }
                    } else {
                        // MOVIE_PLAY: true only for an MP4 item when a connected camera's
                        // prop16777768 value is an array that contains the MP4 format.
                        if (type == moviePlay) {
                            if (item.format == mp4) {
                                EOSCamera camera = EOSCore.INSTANCE.camera;
                                if (camera != null && camera.connected) {
                                    CameraItem.ItemFormat[] formats = (CameraItem.ItemFormat[]) camera.prop16777768.getValue();
                                    boolean supported = false;
                                    if (formats != null) {
                                        for (int i = 0; i < formats.length; i++) {
                                            if (formats[i] == mp4) {
                                                supported = true;
                                            }
                                        }
                                    }
                                    return supported;
                                }
                            }
                            return false;
                        }
                        // UPLOAD: a missing updatedDate counts as time 0. Example: updatedDate T
                        // matches a flagged record with the same file name, ignoring case, at
                        // T+1500 ms, but not one at T+2500 ms.
                        if (type == ImageType.IMAGE_TYPE_UPLOAD) {
                            long time = 0L;
                            String fileName = item.fileName;
                            Date date;
                            synchronized (item) {
                                date = item.updatedDate;
                            }
                            if (date != null) {
                                time = date.getTime();
                            }
                            TransferManager history = TransferManager.INSTANCE;
                            synchronized (history.entries) {
                                // An upload record matches on file name and a time within two seconds.
                                for (TransferManager.QueueEntry entry : history.entries) {
                                    if (entry.name.equalsIgnoreCase(fileName) && entry.time <= time + 2000L
                                            && entry.time >= time - 2000L && entry.flag) {
                                        return true;
                                    }
                                }
                                return false;
                            }
                        }
                        // EDIT is true exactly for synthetic items.
                        if (type == ImageType.IMAGE_TYPE_EDIT) {
                            return item.synthetic;
                        }
                        if (type == ImageType.IMAGE_TYPE_AUDIO_IN_CAMERA) {
                            if (MelvaDorManager.findCameraItem(item) == null) {
                                return false;
                            }
                        } else {
                            // AUDIO_IN_SMARTPHONE: for a synthetic item the select-tray entry for
                            // its syntheticId must have a task; for a camera item a memo must
                            // exist. PROTECT answers isLocked; HDRPQ and NONE return false here.
                            if (type != ImageType.IMAGE_TYPE_AUDIO_IN_SMARTPHONE) {
                                if (type == ImageType.IMAGE_TYPE_PROTECT) {
                                    return item.isLocked();
                                }
                                return false;
                            }
                            if (item.synthetic
                                    ? SelectTrayCache.instance.findEntry(item.syntheticId).task == null
                                    : MelvaDorManager.INSTANCE.findMemo(item) == null) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the cached bitmap, or null after queueing the item for the loader thread, so a miss
     * is filled in later rather than on this call. With no cache it returns null and still queues
     * the item.
     */
    public final Bitmap getThumbnail(CameraItem item) {
        BitmapCache cache = this.thumbnailCache;
        Bitmap bitmap;
        if (cache != null) {
            Integer key = item.getEffectiveId();
            bitmap = cache.cache.get(key);
        } else {
            bitmap = null;
        }
        if (bitmap == null) {
            this.queueLoad(item);
        }
        return bitmap;
    }

    /**
     * Empties the list in place, so references other code holds to the same list object see it
     * empty too.
     */
    public final void clearImages() {
        List<CameraItem> list = this.images;
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Removes the synthetic items' entries and then empties the whole cache. An
     * IllegalStateException from evictAll is caught and ignored.
     */
    public final void evictThumbnails() {
        if (this.thumbnailCache != null) {
            for (CameraItem item : this.images) {
                if (item.synthetic) {
                    BitmapCache cache = this.thumbnailCache;
                    Integer key = item.getEffectiveId();
                    cache.cache.remove(key);
                }
            }
            BitmapCache cache = this.thumbnailCache;
            try {
                cache.cache.evictAll();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Removes the first element equal to the item and reports whether one was found.
     */
    public final boolean removeImage(CameraItem item) {
        return this.images.remove(item);
    }

    public final void evictThumbnail(CameraItem item) {
        BitmapCache cache = this.thumbnailCache;
        if (cache != null) {
            Integer key = item.getEffectiveId();
            cache.cache.remove(key);
        }
    }

    /**
     * Adds the item under the pendingLoads lock unless it is already queued. A new loader thread
     * is started only when none exists or the last one has finished, and loaderRunning is set
     * before that start.
     */
    public final void queueLoad(CameraItem item) {
        synchronized (this.pendingLoads) {
            if (!this.pendingLoads.contains(item)) {
                this.pendingLoads.add(item);
            }
        }
        Thread thread = this.loaderThread;
        if (thread == null || !thread.isAlive()) {
            this.loaderRunning = true;
            (this.loaderThread = new Thread(new ThumbnailLoader(this))).start();
        }
    }

    /**
     * Offsets add up; nothing here resets the total.
     */
    public final void addTimeOffset(long offset) {
        this.timeOffset += offset;
    }

    /**
     * Returning to MULTI runs tryRefresh, so a refresh held back while another mode was showing
     * happens on the switch.
     */
    public final void setViewMode(ViewMode mode) {
        if (this.viewMode == mode) {
            return;
        }
        this.viewMode = mode;
        String.format("ViewModeChanged -> %s", mode.label);
        if (mode == ViewMode.VIEW_MODE_MULTI) {
            this.tryRefresh();
        }
    }

    /**
     * Sorts images by the effective grouping: ordinal 0 through the database's sortList, 1 with
     * ModelDateComparator, 2 with DateComparator, and any other ordinal leaves the order
     * unchanged. With no connected camera it uses the database remembered by reloadGroups and does
     * nothing when there is none.
     */
    public final void sortImages() {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (camera != null && camera.connected) {
            if (camera.getDatabase() != null) {
                EOSItemDatabase cameraDatabase = camera.getDatabase();
                int ordinal = this.getGroupBy().ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            EOSItemDatabase.SortOrder order = this.getSortOrder();
                            List<CameraItem> list = this.images;
                            Collections.sort(list, new EOSItemDatabase.DateComparator(order));
                            this.images = list;
                        }
                    } else {
                        EOSItemDatabase.SortOrder order = this.getSortOrder();
                        List<CameraItem> list = this.images;
                        Collections.sort(list, new EOSItemDatabase.ModelDateComparator(order));
                        this.images = list;
                    }
                } else {
                    this.images = cameraDatabase.sortList(this.getSortOrder(), this.images);
                }
            }
        } else {
            if (this.database == null) {
                return;
            }
            List<CameraItem> list = this.images;
            int ordinal = this.getGroupBy().ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        EOSItemDatabase.SortOrder order = this.getSortOrder();
                        Collections.sort(list, new EOSItemDatabase.DateComparator(order));
                    }
                } else {
                    EOSItemDatabase.SortOrder order = this.getSortOrder();
                    Collections.sort(list, new EOSItemDatabase.ModelDateComparator(order));
                }
            } else {
                this.database.sortList(this.getSortOrder(), list);
            }
            this.images = list;
        }
    }

    /**
     * The flag is passed inverted: true rebuilds with every group expanded, while false keeps
     * groups the user had collapsed. The activity is cast to CCImageActivity, so any
     * ActivityCallback set here must be that class. pendingRefresh is cleared only after the
     * rebuild and the UI update.
     */
    public final void exitSelectMode(boolean keepCollapsed) {
        this.reloadGroups(!keepCollapsed);
        ActivityCallback callback = this.activity;
        if (callback != null) {
            CCImageActivity imageActivity = (CCImageActivity) callback;
            imageActivity.showProgress(false);
            imageActivity.runOnUiThread(new ToolbarTitleUpdater(imageActivity));
            imageActivity.refreshList();
            if (isCameraReady()) {
                imageActivity.updateActionButtons(true);
            }
        }
        this.pendingRefresh = false;
    }

    /**
     * Runs exitSelectMode(false), keeping collapsed groups, only when a refresh is owed, MULTI is
     * showing and no item burst is suppressing refreshes. The result tells callers whether a
     * refresh happened.
     */
    public final boolean tryRefresh() {
        boolean refreshed = false;
        if (this.pendingRefresh && this.viewMode == ViewMode.VIEW_MODE_MULTI && !this.suppressed) {
            this.exitSelectMode(false);
            refreshed = true;
        }
        return refreshed;
    }

    /**
     * When connected, it rebuilds the grouped index, remembers the camera's database for offline
     * sorting and rebuilds groups. In SELECT_TRAY and SINGLE the whole sorted images list becomes
     * one expanded group at offset 0; other modes get one group per index entry. With no index
     * nothing is rebuilt. Offline, only SELECT_TRAY and SINGLE are rebuilt, from the last index.
     */
    public final void reloadGroups(boolean keepCollapsed) {
        ViewMode single = ViewMode.VIEW_MODE_SINGLE;
        ViewMode selectTray = ViewMode.VIEW_MODE_SELECT_TRAY;
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (camera != null && camera.connected) {
            this.itemGroups = this.getGroupedItems();
            this.database = camera.getDatabase();
            EOSItemDatabase.DateIndex index = this.itemGroups;
            if (index != null) {
                ViewMode mode = this.viewMode;
                if (mode != selectTray && mode != single) {
                    this.buildGroups(index, keepCollapsed);
                } else {
                    synchronized (this.groups) {
                        for (ImageGroup group : this.groups) {
                            if (!group.selected) {
                                group.selected = true;
                            }
                        }
                        this.groups.clear();
                        this.sortImages();
                        List<CameraItem> list = this.images;
                        this.countStats(list, new ImageCounts());
                        ImageGroup group = new ImageGroup();
                        group.images = list;
                        group.offset = 0;
                        group.selected = true;
                        this.groups.add(group);
                        this.imageCount = list.size();
                    }
                }
                // The listener is cast to ImageActivityListener and its activity updates the
                // empty-list text on the UI thread.
                ImageSetListener listener = this.imageSetListener;
                if (listener != null) {
                    CCImageActivity imageActivity = ((ImageActivityListener) listener).activity;
                    imageActivity.runOnUiThread(new NoImageTextUpdater(imageActivity));
                }
            }
        } else {
            ViewMode mode = this.viewMode;
            if (mode == selectTray || mode == single) {
                this.buildGroups(this.itemGroups, keepCollapsed);
            }
        }
    }

    /**
     * Dispatches on event.type. 47 finishes a database load, 48 and 46 clear and rebuild, 39 and
     * 37 mark a changed item and refresh, 40 removes or replaces an item, and 52 delivers a
     * thumbnail. Other types are ignored.
     */
    @Override
    public final void onEvent(CoreEvent.EventType eventType, Object sender, CoreEvent event) {
        ViewMode single = ViewMode.VIEW_MODE_SINGLE;
        ViewMode selectTray = ViewMode.VIEW_MODE_SELECT_TRAY;
        int type = event.type;
        // Reloads groups only when the database is present, then answers the pending callback with
        // DEFAULT, or with error 67 when it is not. The database count is set to 16 after that.
        if (type == 47) {
            EOSCore core = EOSCore.INSTANCE;
            EOSCamera camera = core.camera;
            boolean ready;
            if (camera != null && camera.connected && camera.getDatabase() != null) {
                this.reloadGroups(false);
                ready = true;
            } else {
                ready = false;
            }
            if (this.resultCallback != null) {
                CameraError result = !ready ? CameraError.create(67) : CameraError.DEFAULT;
                this.resultCallback.onResult(result);
            }
            EOSCamera current = core.camera;
            if (current != null && current.connected && current.getDatabase() != null) {
                current.getDatabase().count = 16;
            }
        } else if (type == 48) {
            this.clearImages();
            this.evictThumbnails();
            this.reloadRequested = false;
            this.pendingRefresh = true;
            this.exitSelectMode(true);
        } else if (type == 46) {
            EOSCamera camera = EOSCore.INSTANCE.camera;
            if (camera != null && camera.connected) {
                EOSItemDatabase cameraDatabase = camera.getDatabase();
                if (cameraDatabase != null) {
                    VolumeState eventVolume = (VolumeState) event.data;
                    VolumeState currentVolume = cameraDatabase.volume;
                    if (eventVolume != null && currentVolume != null && eventVolume.type != currentVolume.type) {
                        return;
                    }
                }
                ViewMode mode = this.viewMode;
                if (mode != selectTray && mode != single) {
                    this.clearImages();
                    this.evictThumbnails();
                    this.pendingRefresh = true;
                    this.exitSelectMode(true);
                }
            }
        } else if (type == 39) {
            CameraItem item = (CameraItem) event.data;
            if (isCurrentCameraImage(item)) {
                this.suppressed = true;
                item.rank = 3;
                this.handler.removeCallbacksAndMessages(null);
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ImageManager manager = ImageManager.this;
                        manager.suppressed = false;
                        manager.pendingRefresh = true;
                        manager.tryRefresh();
                    }
                }, 2000L);
            }
        } else if (type == 40) {
            // Removal of an item from the current volume. In SELECT_TRAY and SINGLE an item whose
            // local file still exists is kept. Otherwise refreshes are suppressed and lastImage
            // falls back to previewImage before the lists are patched.
            CameraItem item = (CameraItem) event.data;
            if (isCurrentCameraImage(item)) {
                ViewMode mode = this.viewMode;
                if (mode == selectTray || mode == single) {
                    String name = item.getSecondaryName();
                    if (name != null && CameraCodeNames.fileExists(name)) {
                        return;
                    }
                }
                item.rank = 0;
                this.suppressed = true;
                if (this.lastImage == null) {
                    this.lastImage = this.previewImage;
                }
                // A JPEG child (displayType 1) that has a parent is replaced by its parent in the
                // first group that holds it and then in images, and lastImage follows the swap. It
                // is replaced, not removed, so the counts and offsets stay valid.
                if (item.displayType == 1 && item.format == CameraItem.ItemFormat.EOS_FORMAT_JPEG && item.getParent() != null) {
                    CameraItem parent = item.getParent();
                    boolean replaced = false;
                    if (parent != null) {
                        synchronized (this.groups) {
                            for (int i = 0; i < this.groups.size() && !replaced; i++) {
                                List<CameraItem> groupImages = this.groups.get(i).images;
                                if (groupImages != null) {
                                    int index = groupImages.indexOf(item);
                                    if (index != -1) {
                                        groupImages.set(index, parent);
                                        if (item == this.lastImage) {
                                            this.lastImage = parent;
                                        }
                                        replaced = true;
                                    }
                                }
                            }
                        }
                    }
                    if (replaced && item.getParent() != null) {
                        int index = this.images.indexOf(item);
                        if (index >= 0) {
                            this.images.set(index, item.getParent());
                        }
                    }
                } else {
                    // Otherwise the item is removed from the first group holding it and imageCount
                    // drops by one. previous carries the last item of the groups scanned before,
                    // so updateCurrentImage can pick a neighbour; a group left empty is removed.
                    // This runs under the groups lock so position lookups never see a half-updated
                    // group.
                    boolean wasLast = item == this.lastImage;
                    boolean removed = true;
                    synchronized (this.groups) {
                        int groupIndex = 0;
                        CameraItem previous = null;
                        while (true) {
                            if (groupIndex >= this.groups.size()) {
                                removed = false;
                                break;
                            }
                            ImageGroup group = this.groups.get(groupIndex);
                            List<CameraItem> groupImages = group.images;
                            if (groupImages != null) {
                                int index = groupImages.indexOf(item);
                                if (index >= 0) {
                                    groupImages.remove(index);
                                    this.imageCount--;
                                    if (wasLast) {
                                        this.updateCurrentImage(groupIndex, index, previous);
                                    }
                                    if (groupImages.isEmpty()) {
                                        this.groups.remove(group);
                                    }
                                    break;
                                }
                                previous = groupImages.get(groupImages.size() - 1);
                            }
                            groupIndex++;
                        }
                    }
                    if (removed) {
                        this.removeImage(item);
                    }
                }
                this.removeImage(item);
                MelvaDorManager.INSTANCE.deleteMemo(item);
                // Outside GROUP and SINGLE_IN_GROUP the viewer's current image is cleared and a
                // refresh is scheduled 2000 ms later, replacing any earlier one. If tryRefresh
                // declines, as it does outside MULTI, the list and buttons are refreshed directly,
                // and the viewer's buttons are updated in either case.
                ViewMode currentMode = this.viewMode;
                if (currentMode != ViewMode.VIEW_MODE_GROUP && currentMode != ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
                    ViewerCallback viewerCallback = this.viewer;
                    if (viewerCallback != null) {
                        ((CCImageActivity) viewerCallback).setCurrentImage(null);
                    }
                    this.handler.removeCallbacksAndMessages(null);
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            ImageManager manager = ImageManager.this;
                            manager.pendingRefresh = true;
                            manager.suppressed = false;
                            if (!manager.isSuppressed() && manager.pendingRefresh) {
                                if (!manager.tryRefresh()) {
                                    ActivityCallback callback = manager.activity;
                                    if (callback != null) {
                                        CCImageActivity imageActivity = (CCImageActivity) callback;
                                        imageActivity.showProgress(false);
                                        imageActivity.runOnUiThread(new ToolbarTitleUpdater(imageActivity));
                                        imageActivity.refreshList();
                                        if (isCameraReady()) {
                                            imageActivity.updateActionButtons(true);
                                        }
                                    }
                                }
                                ViewerCallback viewerCallback = manager.viewer;
                                if (viewerCallback != null) {
                                    ((CCImageActivity) viewerCallback).updateActionButtons(true);
                                }
                            }
                        }
                    }, 2000L);
                }
            }
        } else if (type == 52) {
            ItemThumbnail thumbnail = (ItemThumbnail) event.data;
            if (thumbnail != null) {
                CameraItem item = thumbnail.item;
                boolean rotated = false;
                if (item != null) {
                    int orientation = item.getOrientation();
                    if (orientation == 3 || orientation == 6 || orientation == 8) {
                        rotated = true;
                    }
                }
                if (rotated) {
                    instance.queueLoad(item);
                } else {
                    Bitmap bitmap = thumbnail.thumbnail;
                    if (bitmap != null) {
                        BitmapCache cache = this.thumbnailCache;
                        if (cache != null) {
                            Integer key = item.getEffectiveId();
                            cache.cache.put(key, bitmap);
                        }
                    }
                    ThumbnailListener listener = this.thumbnailListener;
                    if (listener != null) {
                        item.rank = 1;
                        ((CCImageActivity) listener).showingView.refreshItem(item);
                    }
                }
            }
        } else if (type == 37) {
            CameraItem item = (CameraItem) event.data;
            if (isCurrentCameraImage(item)) {
                this.evictThumbnail(item);
                item.rank = 3;
                this.pendingRefresh = true;
                this.tryRefresh();
            }
        }
    }

    /**
     * When keepCollapsed is true, labels of collapsed groups are saved before the list is cleared,
     * so the rebuild can re-collapse groups with the same label. Connected, each index entry that
     * yields items becomes a group; offline, a single group comes from loadGroupImages(0) after
     * sortImages, and the index is not read.
     */
    public final void buildGroups(EOSItemDatabase.DateIndex index, boolean keepCollapsed) {
        ArrayList collapsedLabels = new ArrayList<>();
        synchronized (this.groups) {
            if (keepCollapsed) {
                for (ImageGroup group : this.groups) {
                    if (!group.selected) {
                        String label = group.label;
                        if (label != null) {
                            collapsedLabels.add(label);
                        }
                    }
                }
            }
            this.groups.clear();
            EOSCamera camera = EOSCore.INSTANCE.camera;
            int total = 0;
            if (camera != null && camera.connected) {
                total = 0;
                int offset = 0;
                for (int i = 0; i < index.entries.size(); i++) {
                    List<CameraItem> groupImages = this.loadGroupImages(i);
                    if (groupImages != null && groupImages.size() > 0) {
                        ImageGroup group = new ImageGroup();
                        group.images = groupImages;
                        group.offset = offset;
                        // total counts every group, collapsed ones included, while offset counts
                        // only expanded ones. Example: A(4), B(3, collapsed), C(2) give offsets 0,
                        // 4 and 4 and an imageCount of 9.
                        total += groupImages.size();
                        int ordinal = this.getGroupBy().ordinal();
                        String label = null;
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal == 2 && index.entries.get(i) instanceof EOSItemDatabase.DateGroup) {
                                    label = formatDateLabel((EOSItemDatabase.DateGroup) index.entries.get(i));
                                }
                            } else if (index.entries.get(i) instanceof EOSItemDatabase.ModelGroup) {
                                // Rating levels 0 to 5 map to the off label or to that many stars;
                                // any other level leaves the label null, and such a group cannot
                                // keep its collapsed state across rebuilds.
                                int level = ErrorCodes.ordinal(((EOSItemDatabase.ModelGroup) index.entries.get(i)).model);
                                switch (level) {
                                    case 0:
                                        label = this.ratingOffLabel;
                                        break;
                                    case 1:
                                        label = "\u2605";
                                        break;
                                    case 2:
                                        label = "\u2605\u2605";
                                        break;
                                    case 3:
                                        label = "\u2605\u2605\u2605";
                                        break;
                                    case 4:
                                        label = "\u2605\u2605\u2605\u2605";
                                        break;
                                    case 5:
                                        label = "\u2605\u2605\u2605\u2605\u2605";
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (index.entries.get(i) instanceof EOSItemDatabase.SdkRef) {
                            label = ((EOSItemDatabase.SdkRef) index.entries.get(i)).name;
                        }
                        group.label = label;
                        // Groups collapsed before the rebuild stay collapsed and add no rows.
                        if (label != null && collapsedLabels.contains(label)) {
                            group.selected = false;
                        } else {
                            offset += groupImages.size();
                        }
                        this.groups.add(group);
                    }
                }
            } else {
                this.sortImages();
                List<CameraItem> list = this.loadGroupImages(0);
                if (list != null) {
                    ImageGroup group = new ImageGroup();
                    group.images = list;
                    group.offset = 0;
                    this.countStats(list, new ImageCounts());
                    this.groups.add(group);
                    total = list.size();
                }
            }
            this.imageCount = total;
        }
    }

    /**
     * Appends without checking for an existing copy.
     */
    public final void addImage(CameraItem item) {
        this.images.add(item);
    }

    /**
     * Builds a new list holding, in order, the items whose local file passes fileExists, and swaps
     * it in. References to the old list keep the old contents.
     */
    public final void filterValidImages() {
        ArrayList<CameraItem> list = new ArrayList<>();
        for (CameraItem item : this.images) {
            String name;
            if (item.synthetic) {
                name = item.getPrimaryName();
            } else {
                name = item.getSecondaryName();
            }
            if (name != null && CameraCodeNames.fileExists(name)) {
                list.add(item);
            }
        }
        this.images = list;
    }

    /**
     * Checking in mode 2 or 3 removes the item and appends it, so it ends up once, at the end.
     * Unchecking in mode 3 removes it. Unchecking in mode 2 removes it, except that with
     * checkOnlyCurrent an item that is the last checked one or is already listed is moved to the
     * end instead. Other modes change nothing.
     */
    public final void updateChecked(CameraItem item, boolean checked) {
        if (checked) {
            ImageManager manager = instance;
            int mode = manager.selectMode;
            if (mode == 2) {
                manager.removeImage(item);
                manager.addImage(item);
            } else if (mode == 3) {
                manager.checkedImages.remove(item);
                manager.checkedImages.add(item);
            }
        } else {
            ImageManager manager = instance;
            int mode = manager.selectMode;
            if (mode == 2) {
                if (this.checkOnlyCurrent) {
                    if (this.lastCheckedId == item.getEffectiveId() || this.containsImage(item)) {
                        manager.removeImage(item);
                        manager.addImage(item);
                    }
                } else {
                    manager.removeImage(item);
                }
            } else if (mode == 3) {
                manager.checkedImages.remove(item);
            }
        }
    }

    /**
     * Picks lastImage after an item was removed at removedIndex in a group. The group's list no
     * longer holds the item, so removedIndex - 1 is its left neighbour. Example: removing b from
     * [a, b, c] picks a. At index 0 the last item of an earlier group is used if there was one,
     * else the item that moved into index 0. Runs under the groups lock before an emptied group is
     * removed.
     */
    public final void updateCurrentImage(int groupIndex, int removedIndex, CameraItem previous) {
        ImageGroup group = this.groups.get(groupIndex);
        List<CameraItem> groupImages;
        if (group != null) {
            groupImages = group.images;
        } else {
            groupImages = null;
        }
        if (groupImages == null) {
            return;
        }
        if (removedIndex > 0) {
            previous = groupImages.get(removedIndex - 1);
        } else if (previous == null) {
            for (int i = groupIndex; i < this.groups.size(); i++) {
                if (this.groups.get(groupIndex).images != null && !groupImages.isEmpty()) {
                    previous = groupImages.get(0);
                    break;
                }
            }
        }
        this.lastImage = previous;
    }

    /**
     * Adds to the given counts without resetting them. Only JPEG items are counted: protected,
     * audio (a camera-side match or a memo) and ratings 2 to 6 in their stars buckets. With
     * skipDuplicates set, items with a matching upload record are left out.
     */
    public final void countStats(List list, ImageCounts counts) {
        CameraItem.ItemFormat hdrCr3 = CameraItem.ItemFormat.EOS_FORMAT_HDR_CR3;
        CameraItem.ItemFormat cr3 = CameraItem.ItemFormat.EOS_FORMAT_CR3;
        CameraItem.ItemFormat jpeg = CameraItem.ItemFormat.EOS_FORMAT_JPEG;
        for (int i = 0; i < list.size(); i++) {
            CameraItem item = (CameraItem) list.get(i);
            CameraItem.ItemFormat format = item.format;
            if (format == jpeg && (format != cr3 && format != hdrCr3 || item.displayType != 1)) {
                long time = 0L;
                String fileName = item.fileName;
                Date date;
                synchronized (item) {
                    date = item.updatedDate;
                }
                if (date != null) {
                    time = date.getTime();
                }
                TransferManager history = TransferManager.INSTANCE;
                boolean uploaded;
                synchronized (history.entries) {
                    uploaded = false;
                    for (TransferManager.QueueEntry entry : history.entries) {
                        if (entry.name.equalsIgnoreCase(fileName) && entry.time <= time + 2000L
                                && entry.time >= time - 2000L && entry.flag) {
                            uploaded = true;
                            break;
                        }
                    }
                }
                boolean counted;
                if (this.skipDuplicates && uploaded) {
                    counted = false;
                } else {
                    counted = true;
                }
                if (item.isLocked() && counted) {
                    counts.protectedCount++;
                }
                boolean hasAudio = MelvaDorManager.findCameraItem(item) != null;
                if (MelvaDorManager.INSTANCE.findMemo(item) != null) {
                    hasAudio = true;
                }
                if (hasAudio && counted) {
                    counts.audioCount++;
                }
                int rating = item.getRating();
                if (rating == 6 && counted) {
                    counts.stars6Count++;
                } else if (rating == 5 && counted) {
                    counts.stars5Count++;
                } else if (rating == 4 && counted) {
                    counts.stars4Count++;
                } else if (rating == 3 && counted) {
                    counts.stars3Count++;
                } else if (rating == 2 && counted) {
                    counts.stars2Count++;
                }
            }
            CameraItem.ItemFormat itemFormat = item.format;
            if (itemFormat != jpeg && (itemFormat != CameraItem.ItemFormat.EOS_FORMAT_CR2 && itemFormat != cr3 && itemFormat != hdrCr3)) {
                CameraItem.ItemFormat heif = CameraItem.ItemFormat.EOS_FORMAT_HEIF;
            }
        }
    }

    /**
     * Requests a thumbnail only for an item with no label, on a connected camera, while refreshes
     * are not suppressed and loading is enabled. The result arrives through DownloadCallback,
     * which carries the item and its list position.
     */
    public final void loadImage(int position, CameraItem item) {
        if (this.suppressed) {
            return;
        }
        if (!this.loadingEnabled) {
            return;
        }
        if (item != null && item.getLabel() == null) {
            EOSCamera camera = EOSCore.INSTANCE.camera;
            if (camera != null && camera.connected) {
                camera.downloadThumb(item, false, false, false, new DownloadCallback(this, item, position));
            }
        }
    }

    /**
     * Unsubscribes first so no event runs against half-cleared state, then clears groups, the
     * group selection, the current images and the list. The cache and viewModes become null, so
     * initialize must run before the browser is used again.
     */
    public final void release() {
        EventBus.instance.unsubscribe(this);
        ArrayList groupList = this.groups;
        if (groupList != null) {
            groupList.clear();
        }
        ImageSelection selection = this.groupSelection;
        if (selection != null) {
            List items = selection.items;
            if (items != null) {
                items.clear();
            }
            selection.current = null;
        }
        this.previewImage = null;
        this.lastImage = null;
        this.clearImages();
        BitmapCache cache = this.thumbnailCache;
        if (cache != null) {
            try {
                cache.cache.evictAll();
            } catch (IllegalStateException e) {
            }
            this.thumbnailCache = null;
        }
        ArrayList<ViewMode> modes = this.viewModes;
        if (modes != null) {
            modes.clear();
            this.viewModes = null;
        }
    }

    /**
     * Returns the index cached on the database when its grouping type matches, re-sorting it in
     * place if only the order changed. Otherwise it builds a new index, sorts it and caches it on
     * the database. Any exception during the build leaves the cached index null and returns null;
     * with no connected camera or database it also returns null.
     */
    public final EOSItemDatabase.DateIndex getGroupedItems() {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        EOSItemDatabase.DateGroup currentDate = null;
        if (camera != null && camera.connected) {
            EOSItemDatabase cameraDatabase = camera.getDatabase();
            if (cameraDatabase != null) {
                EOSItemDatabase.InfoType infoType = this.getGroupBy();
                EOSItemDatabase.SortOrder order = this.getSortOrder();
                try {
                    EOSItemDatabase.DateIndex cached = cameraDatabase.dateIndex;
                    if (cached != null && cached.infoType == infoType) {
                        if (cached.order != order) {
                            Collections.sort(cached.entries, new EOSItemDatabase.ItemComparator(infoType, order));
                            cameraDatabase.dateIndex.order = order;
                        }
                        return cameraDatabase.dateIndex;
                    }
                    LinkedList list;
                    // One entry for each folder. Items are matched to a folder by image ref;
                    // consecutive items with the same ref skip the search, and an item whose ref
                    // matches no folder is left out.
                    if (infoType == EOSItemDatabase.InfoType.EOS_DATABASE_INFO_DIRECTORY) {
                        list = new LinkedList<>();
                        for (CameraItem folder : cameraDatabase.folders) {
                            String name = folder.fileName;
                            long handle = folder.dataRef;
                            list.add(new EOSItemDatabase.SdkRef(name, handle));
                        }
                        Iterator<CameraItem> iterator = cameraDatabase.visibleItems.iterator();
                        long currentHandle = 0L;
                        EOSItemDatabase.SdkRef currentFolder = null;
                        while (iterator.hasNext()) {
                            CameraItem item = iterator.next();
                            long handle = item.getImageRef();
                            if (currentHandle != handle) {
                                for (EOSItemDatabase.SdkRef folderRef : (LinkedList<EOSItemDatabase.SdkRef>) list) {
                                    if (handle == folderRef.handle) {
                                        folderRef.groupItems.add(item);
                                        currentHandle = handle;
                                        currentFolder = folderRef;
                                        break;
                                    }
                                }
                                continue;
                            }
                            currentFolder.groupItems.add(item);
                        }
                    } else if (infoType == EOSItemDatabase.InfoType.EOS_DATABASE_INFO_RATING) {
                        // Six rating groups are made from CameraCodeNames.fromValue(0..5). Items
                        // with rating 7 are left out; others go to the slot given by getFlagValue.
                        list = new LinkedList<>();
                        EOSItemDatabase.ModelGroup[] ratingGroups = {null, null, null, null, null, null};
                        for (int i = 0; i < 6; i++) {
                            int rating = CameraCodeNames.fromValue(i);
                            list.add(ratingGroups[i] = new EOSItemDatabase.ModelGroup(rating));
                        }
                        for (CameraItem item : cameraDatabase.visibleItems) {
                            if (item.getRating() != 7) {
                                ratingGroups[CameraCodeNames.getFlagValue(item.getRating())].groupItems.add(item);
                            }
                        }
                    } else {
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        list = new LinkedList<>();
                        // -1 means the month or the day is not part of the grouping key.
                        int monthKey;
                        int dayKey;
                        if (infoType == EOSItemDatabase.InfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH) {
                            monthKey = 0;
                            dayKey = -1;
                        } else if (infoType != EOSItemDatabase.InfoType.EOS_DATABASE_INFO_DATE_YEAR) {
                            monthKey = 0;
                            dayKey = 0;
                        } else {
                            monthKey = -1;
                            dayKey = -1;
                        }
                        // Items without a modified date are left out. An item matching the key of
                        // the previous item goes straight into currentDate. Otherwise the existing
                        // groups are searched, and a new group with -1 for unused fields is added
                        // when none matches. Example: for year-month grouping, two items in the
                        // same month share one DateGroup whose day is -1.
                        Iterator<CameraItem> iterator = cameraDatabase.visibleItems.iterator();
                        int lastMonth = 0;
                        int lastDay = 0;
                        int lastYear = 0;
                        while (iterator.hasNext()) {
                            CameraItem item = iterator.next();
                            Date date = item.getModifiedDate();
                            if (date != null) {
                                calendar.setTime(date);
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH) + 1;
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                if (year != lastYear || monthKey != -1 && month != lastMonth || dayKey != -1 && day != lastDay) {
                                    boolean found = false;
                                    for (Object entry : list) {
                                        EOSItemDatabase.DateGroup dateGroup = (EOSItemDatabase.DateGroup) entry;
                                        int groupYear = dateGroup.year;
                                        if (groupYear == year && (monthKey == -1 || dateGroup.month == month)
                                                && (dayKey == -1 || dateGroup.day == day)) {
                                            lastMonth = dateGroup.month;
                                            lastDay = dateGroup.day;
                                            dateGroup.groupItems.add(item);
                                            found = true;
                                            lastYear = groupYear;
                                            currentDate = dateGroup;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        date.getTime();
                                        if (monthKey == -1) {
                                            lastMonth = -1;
                                        } else {
                                            lastMonth = month;
                                        }
                                        if (dayKey == -1) {
                                            lastDay = -1;
                                        } else {
                                            lastDay = day;
                                        }
                                        currentDate = new EOSItemDatabase.DateGroup(year, lastMonth, lastDay);
                                        currentDate.groupItems.add(item);
                                        list.add(currentDate);
                                        lastYear = year;
                                    }
                                    continue;
                                }
                                currentDate.groupItems.add(item);
                            }
                        }
                    }
                    Collections.sort(list, new EOSItemDatabase.ItemComparator(infoType, order));
                    cameraDatabase.dateIndex = new EOSItemDatabase.DateIndex(order, infoType, list);
                } catch (Exception e) {
                    cameraDatabase.dateIndex = null;
                }
                return cameraDatabase.dateIndex;
            }
        }
        return null;
    }

    /**
     * GROUP and SINGLE_IN_GROUP index straight into the group selection and answer null past its
     * end. Other modes map the position through toPosition and look the item up under the groups
     * lock.
     */
    public final CameraItem getImageAt(int position, ViewMode mode, boolean withHeaders) {
        CameraItem item;
        if (mode != ViewMode.VIEW_MODE_GROUP && mode != ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
            synchronized (this.groups) {
                item = this.getImageByPosition(this.toPosition(position, mode, withHeaders));
            }
        } else {
            ImageSelection selection = instance.groupSelection;
            List items = selection.items;
            item = items != null && items.size() > position ? (CameraItem) selection.items.get(position) : null;
        }
        return item;
    }

    /**
     * Number of sections: the group count for MULTI on a connected camera, one section for
     * SELECT_TRAY and GROUP, and zero otherwise.
     */
    public final int getVisibleCount() {
        ViewMode mode = this.viewMode;
        if (mode == ViewMode.VIEW_MODE_MULTI) {
            EOSCamera camera = EOSCore.INSTANCE.camera;
            return camera != null && camera.connected && !this.groups.isEmpty() ? this.groups.size() : 0;
        }
        if (mode != ViewMode.VIEW_MODE_SELECT_TRAY && mode != ViewMode.VIEW_MODE_GROUP) {
            return 0;
        }
        return 1;
    }

    /**
     * Modes other than MULTI and SELECT_TRAY use the position as is, in group 0. Otherwise the
     * last group whose offset plus header count is at most the position is chosen. Example:
     * offsets 0 and 5 with headers put position 7 in group 1 at index 7 - 5 - 2 = 0; without
     * headers position 5 is group 1, index 0.
     */
    public final IntPair toPosition(int position, ViewMode mode, boolean withHeaders) {
        if (mode != ViewMode.VIEW_MODE_MULTI && mode != ViewMode.VIEW_MODE_SELECT_TRAY) {
            return new IntPair(0, position);
        }
        int groupIndex;
        int indexInGroup;
        synchronized (this.groups) {
            groupIndex = 0;
            // With headers, every group before the position adds one header row.
            int headers = 0;
            for (int i = 1; i < this.groups.size(); i++) {
                if (withHeaders) {
                    headers = i;
                }
                if (position < this.groups.get(i).offset + headers) {
                    break;
                }
                groupIndex = i;
            }
            ImageGroup group = this.groups.get(groupIndex);
            int headerCount = withHeaders ? groupIndex + 1 : headers;
            indexInGroup = position - group.offset - headerCount;
        }
        return new IntPair(groupIndex, indexInGroup);
    }

    /**
     * Uses List.contains, so the match is by equals, not by effective id.
     */
    public final boolean containsImage(CameraItem item) {
        return this.images.contains(item);
    }

    /**
     * Searches the group selection first, then the groups under their lock, matching by effective
     * id. With no connected camera the answer is null.
     */
    public final CameraItem findImageById(long id) {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        CameraItem found = null;
        if (camera != null && camera.connected) {
            List items = this.groupSelection.items;
            if (items != null) {
                for (Object candidate : items) {
                    CameraItem item = (CameraItem) candidate;
                    if (item.getEffectiveId() == id) {
                        found = item;
                        break;
                    }
                }
            }
            if (found == null && camera.getDatabase() != null) {
                synchronized (this.groups) {
                    for (ImageGroup group : this.groups) {
                        for (CameraItem item : group.images) {
                            if (item.getEffectiveId() == id) {
                                found = item;
                                break;
                            }
                        }
                        if (found != null) {
                            return found;
                        }
                    }
                    return found;
                }
            }
        }
        return found;
    }

    /**
     * A group index past the end, or an item index past the group's end, gives null instead of
     * throwing.
     */
    public final CameraItem getImageByPosition(IntPair position) {
        synchronized (this.groups) {
            int size = this.groups.size();
            int groupIndex = position.first;
            CameraItem item = null;
            List<CameraItem> groupImages;
            if (size > groupIndex) {
                groupImages = this.groups.get(groupIndex).images;
            } else {
                groupImages = null;
            }
            if (groupImages != null) {
                int index = position.second;
                if (groupImages.size() > index) {
                    item = groupImages.get(index);
                }
            }
            return item;
        }
    }

    /**
     * Zero-based flat index across groups, or -1 when the item is absent, because getImageNumber
     * reports 0 for a miss. In GROUP modes it is the index in the group selection.
     */
    public final int indexOfImage(CameraItem item) {
        ViewMode mode = this.viewMode;
        int index;
        if (mode != ViewMode.VIEW_MODE_GROUP && mode != ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
            index = this.getImageNumber(item) - 1;
        } else {
            synchronized (this.groupSelection) {
                index = this.groupSelection.items.indexOf(item);
            }
        }
        return index;
    }

    /**
     * Stays (-1, -1) when there is no connected camera or no match. In GROUP modes first is 0 and
     * second is the index in the group selection.
     */
    public final IntPair findPosition(CameraItem item) {
        IntPair position = new IntPair(-1, -1);
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (camera != null && camera.connected) {
            ViewMode mode = this.viewMode;
            if (mode != ViewMode.VIEW_MODE_GROUP && mode != ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
                ArrayList groupList = this.groups;
                if (groupList != null) {
                    synchronized (groupList) {
                        for (int i = 0; i < this.groups.size(); i++) {
                            int index = this.groups.get(i).images.indexOf(item);
                            if (index >= 0) {
                                position.first = i;
                                position.second = index;
                                break;
                            }
                        }
                        return position;
                    }
                }
            } else {
                synchronized (this.groupSelection) {
                    position.second = this.groupSelection.items.indexOf(item);
                }
                position.first = 0;
            }
        }
        return position;
    }

    /**
     * One-based position across all groups, counted in group order and matched by effective id; 0
     * means not found. Example: groups [a, b] and [c] give c the number 3.
     */
    public final int getImageNumber(CameraItem item) {
        int number;
        boolean found;
        synchronized (this.groups) {
            number = 0;
            found = false;
            for (ImageGroup group : this.groups) {
                for (int i = 0; i < group.images.size(); i++) {
                    number++;
                    if (group.images.get(i).getEffectiveId() == item.getEffectiveId()) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
        return found ? number : 0;
    }

    /**
     * 0 when there is no connected camera or the index is out of range.
     */
    public final int getGroupSize(int index) {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        int size = 0;
        if (camera != null && camera.connected) {
            ArrayList groupList = this.groups;
            if (groupList != null) {
                synchronized (groupList) {
                    try {
                        size = this.groups.get(index).images.size();
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        }
        return size;
    }

    /**
     * Builds the item list for one index entry, or for the offline case. The entry's items are
     * fetched, filtered with getGroupFilter, joined with matching select-tray items and sorted.
     * Non-synthetic items of size 2^32 or more are dropped, then non-JPEG items; filterMode is
     * applied, then the view mode. The returned list is new, so callers may keep it.
     */
    public final List<CameraItem> loadGroupImages(int index) {
        ViewMode single = ViewMode.VIEW_MODE_SINGLE;
        ViewMode selectTray = ViewMode.VIEW_MODE_SELECT_TRAY;
        List list = new ArrayList<>();
        EOSCamera camera = EOSCore.INSTANCE.camera;
        ArrayList filtered;
        if (camera != null && camera.connected) {
            EOSItemDatabase.DateIndex dateIndex = this.itemGroups;
            if (dateIndex != null && dateIndex.entries != null) {
                EOSItemDatabase cameraDatabase = camera.getDatabase();
                int ordinal = this.getGroupBy().ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            EOSItemDatabase.DateGroup dateGroup = (EOSItemDatabase.DateGroup) this.itemGroups.entries.get(index);
                            if (cameraDatabase.getItemsByDate(dateGroup.year, dateGroup.month, dateGroup.day) != null) {
                                EOSItemDatabase current = camera.getDatabase();
                                int year = dateGroup.year;
                                int month = dateGroup.month;
                                int day = dateGroup.day;
                                list = EOSItemDatabase.filterGroups(getGroupFilter(), current.getItemsByDate(year, month, day));
                                if (list != null) {
                                    list.addAll(collectMatchingImages(this.getGroupBy(), null, dateGroup, list));
                                    EOSItemDatabase.SortOrder order = this.getSortOrder();
                                    Collections.sort(list, new EOSItemDatabase.DateComparator(order));
                                }
                            }
                        }
                    } else {
                        EOSItemDatabase.ModelGroup ratingGroup = (EOSItemDatabase.ModelGroup) this.itemGroups.entries.get(index);
                        int rating = ratingGroup.model;
                        EnumSet filter = getGroupFilter();
                        LinkedList ratingItems;
                        try {
                            ratingItems = new LinkedList<>();
                            // Reuses the rating index cached on the database when present;
                            // otherwise it scans all visible items for the rating.
                            EOSItemDatabase.DateIndex cached = cameraDatabase.dateIndex;
                            if (cached != null && cached.infoType == EOSItemDatabase.InfoType.EOS_DATABASE_INFO_RATING) {
                                for (Object entry : cached.entries) {
                                    if (((EOSItemDatabase.ModelGroup) entry).model == rating) {
                                        ratingItems.addAll(((EOSItemDatabase.ModelGroup) entry).groupItems);
                                        break;
                                    }
                                }
                            } else {
                                for (CameraItem item : cameraDatabase.visibleItems) {
                                    if (item.getRating() == rating) {
                                        ratingItems.add(item);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ratingItems = null;
                        }
                        List ratingList = EOSItemDatabase.filterGroups(filter, ratingItems);
                        ratingList.addAll(collectMatchingImages(this.getGroupBy(), ratingGroup, null, ratingList));
                        list = camera.getDatabase().sortList(this.getSortOrder(), ratingList);
                        EOSItemDatabase.SortOrder order = this.getSortOrder();
                        Collections.sort(list, new EOSItemDatabase.ModelDateComparator(order));
                    }
                } else {
                    // Folder groups are found by name; without a cached folder index the items are
                    // collected by the folder's handle.
                    String folderName = ((EOSItemDatabase.SdkRef) this.itemGroups.entries.get(index)).name;
                    EnumSet filter = getGroupFilter();
                    LinkedList folderItems;
                    try {
                        folderItems = new LinkedList<>();
                        EOSItemDatabase.DateIndex cached = cameraDatabase.dateIndex;
                        if (cached != null && cached.infoType == EOSItemDatabase.InfoType.EOS_DATABASE_INFO_DIRECTORY) {
                            for (Object entry : cached.entries) {
                                if (((EOSItemDatabase.SdkRef) entry).name.equals(folderName)) {
                                    folderItems.addAll(((EOSItemDatabase.SdkRef) entry).groupItems);
                                    break;
                                }
                            }
                        } else {
                            CameraItem folder = null;
                            for (CameraItem candidate : cameraDatabase.folders) {
                                if (folderName.equals(candidate.fileName)) {
                                    folder = candidate;
                                    break;
                                }
                            }
                            if (folder != null) {
                                long handle = folder.dataRef;
                                for (CameraItem item : cameraDatabase.visibleItems) {
                                    if (item.getImageRef() == handle) {
                                        folderItems.add(item);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        folderItems = null;
                    }
                    List folderList = EOSItemDatabase.filterGroups(filter, folderItems);
                    folderList.addAll(collectMatchingImages(this.getGroupBy(), null, null, folderList));
                    list = camera.getDatabase().sortList(this.getSortOrder(), folderList);
                }
            }
            if (list == null) {
                return new ArrayList<>();
            }
            ArrayList sized = new ArrayList<>();
            for (CameraItem item : (List<CameraItem>) list) {
                if (item.synthetic) {
                    sized.add(item);
                } else if (item.getSize() < 4294967296L) {
                    sized.add(item);
                }
                list = sized;
            }
            ArrayList jpegs = new ArrayList<>();
            for (CameraItem item : (List<CameraItem>) list) {
                if (item.format == CameraItem.ItemFormat.EOS_FORMAT_JPEG) {
                    jpegs.add(item);
                }
            }
            // Filters go by FilterMode ordinal: 1 keeps every item, 2 protected items, 3 items
            // with audio in the camera or on the phone, and 4 items whose modified time lies
            // strictly between filterFromDate and filterToDate. Any other ordinal matches nothing.
            // Uploaded items are dropped first when excludeUploaded is set.
            if (this.filterMode != FilterMode.FILTER_MODE_NONE) {
                if (this.excludeUploaded) {
                    ArrayList notUploaded = new ArrayList<>();
                    for (CameraItem item : (ArrayList<CameraItem>) jpegs) {
                        if (!this.matchesImageType(item, ImageType.IMAGE_TYPE_UPLOAD)) {
                            notUploaded.add(item);
                        }
                    }
                    jpegs = notUploaded;
                }
                ArrayList matched = new ArrayList<>();
                for (CameraItem item : (ArrayList<CameraItem>) jpegs) {
                    int filterOrdinal = this.filterMode.ordinal();
                    boolean matches = false;
                    if (filterOrdinal != 1) {
                        if (filterOrdinal == 2) {
                            matches = this.matchesImageType(item, ImageType.IMAGE_TYPE_PROTECT);
                        } else if (filterOrdinal != 3) {
                            if (filterOrdinal == 4) {
                                // The modified date goes through text at one-second precision
                                // before the comparison, so milliseconds do not affect the result;
                                // an item exactly at either bound is excluded.
                                Date date = item.getModifiedDate();
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                calendar.setTimeInMillis(date.getTime());
                                Locale locale = Locale.ENGLISH;
                                DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", locale);
                                format.setTimeZone(calendar.getTimeZone());
                                String text = format.format(calendar.getTime());
                                Date parsed;
                                try {
                                    parsed = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", locale).parse(text);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    parsed = null;
                                }
                                if (parsed != null) {
                                    boolean after = parsed.after(this.filterFromDate);
                                    boolean before = parsed.before(this.filterToDate);
                                    if (after && before) {
                                        matches = true;
                                    }
                                }
                            }
                        } else if (this.matchesImageType(item, ImageType.IMAGE_TYPE_AUDIO_IN_CAMERA)
                                || this.matchesImageType(item, ImageType.IMAGE_TYPE_AUDIO_IN_SMARTPHONE)) {
                            matches = true;
                        }
                    } else {
                        matches = true;
                    }
                    if (matches) {
                        matched.add(item);
                    }
                }
                jpegs = matched;
            }
            // MULTI and PREVIEW show camera items only, dropping synthetic ones; other modes keep
            // the JPEG list as filtered.
            ViewMode mode = this.viewMode;
            if (mode != ViewMode.VIEW_MODE_MULTI && mode != ViewMode.VIEW_MODE_PREVIEW) {
                list = jpegs;
            } else {
                filtered = new ArrayList<>();
                list = filtered;
                for (CameraItem item : (ArrayList<CameraItem>) jpegs) {
                    if (!item.synthetic) {
                        filtered.add(item);
                    }
                }
            }
            ViewMode currentMode = this.viewMode;
            // SELECT_TRAY and SINGLE keep only synthetic items and items present in images.
            if (currentMode == selectTray || currentMode == single) {
                ArrayList selected = new ArrayList<>();
                for (CameraItem item : (List<CameraItem>) list) {
                    if (!this.containsImage(item) && !item.synthetic) {
                        continue;
                    }
                    selected.add(item);
                }
                list = selected;
            }
        } else {
            // Without a camera, only SELECT_TRAY and SINGLE get items, and only when a local file
            // exists. Those are the list items whose local file exists and whose save mode is 6
            // (saved whole, as the tray's downloads are). Every other case returns an empty list.
            ViewMode mode = this.viewMode;
            if ((mode == selectTray || mode == single) && countSupportedImages() > 0) {
                filtered = new ArrayList<>();
                list = filtered;
                for (CameraItem item : this.images) {
                    String name;
                    if (item.synthetic) {
                        name = item.getPrimaryName();
                    } else {
                        name = item.getSecondaryName();
                    }
                    if (name != null && CameraCodeNames.fileExists(name)) {
                        int state;
                        synchronized (item) {
                            state = item.saveMode;
                        }
                        if (state == 6) {
                            filtered.add(item);
                        }
                    }
                }
            }
        }
        return list;
    }

    public final int getListSize() {
        return this.images.size();
    }

    /**
     * In SINGLE the position is flat across groups: group sizes are subtracted until it falls
     * inside one. Example: sizes 3 and 2 put position 4 at index 1 of the second group. If a
     * download for another item is running, all downloads are cancelled. PREVIEW returns
     * previewImage, SINGLE_IN_GROUP indexes the group selection, and other modes return null.
     */
    public final CameraItem getSelectedImage(int position) {
        ViewMode mode = this.viewMode;
        ViewMode single = ViewMode.VIEW_MODE_SINGLE;
        CameraItem item = null;
        if (mode == single) {
            synchronized (this.groups) {
                Iterator iterator = this.groups.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        item = null;
                        break;
                    }
                    List<CameraItem> groupImages = ((ImageGroup) iterator.next()).images;
                    if (position < groupImages.size()) {
                        item = groupImages.get(position);
                        break;
                    }
                    position -= groupImages.size();
                }
            }
            DownloadManager.DownloadQueue queue = DownloadManager.getInstance().queue;
            ImageTask task;
            if (queue != null) {
                task = queue.current;
            } else {
                task = null;
            }
            CameraItem downloading;
            if (task != null) {
                downloading = task.camera;
            } else {
                downloading = null;
            }
            if (downloading != null && downloading.originalId != item.originalId) {
                DownloadManager.getInstance().cancelDownloadAll(true, true, null);
            }
        } else if (mode == ViewMode.VIEW_MODE_PREVIEW) {
            item = this.previewImage;
        } else if (mode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
            List items = this.groupSelection.items;
            if ((items != null ? items.size() : 0) > position) {
                item = (CameraItem) this.groupSelection.items.get(position);
            }
        }
        return item;
    }

    /**
     * Maps indexes 0 to 5 onto 1 to 6; any other index gives 1, the same as index 0.
     */
    public static int ratingForIndex(int index) {
        int rating = 5;
        if (index != 0) {
            if (index == 1) {
                return 2;
            }
            if (index == 2) {
                return 3;
            }
            if (index == 3) {
                return 4;
            }
            if (index == 4) {
                return rating;
            }
            if (index == 5) {
                return 6;
            }
        }
        return 1;
    }

    public interface ImageListener {
        void setThumbnail(CameraItem item, Bitmap bitmap);
    }

    /**
     * onEvent casts a non-null instance to CCImageActivity, so only that class works here.
     * ViewerCallback and ActivityCallback below are cast the same way.
     */
    public interface ThumbnailListener {
    }

    /**
     * Filled by countStats. Each stars field counts items whose raw rating equals that number,
     * from 2 to 6.
     */
    public static final class ImageCounts {
        public int protectedCount = 0;
        public int totalCount = 0;
        public int audioCount = 0;
        public int stars6Count = 0;
        public int stars5Count = 0;
        public int stars4Count = 0;
        public int stars3Count = 0;
        public int stars2Count = 0;
    }

    public interface CountListener {
        void accept(ImageCounts counts);
    }

    public enum ViewMode {
        VIEW_MODE_MULTI("ViewMode:MULTI"),
        VIEW_MODE_SINGLE("ViewMode:SINGLE"),
        VIEW_MODE_GROUP("ViewMode:GROUP"),
        VIEW_MODE_PICKUP("ViewMode:PICKUP"),
        VIEW_MODE_SINGLE_IN_GROUP("ViewMode:SINGLE_IN_GROUP"),
        VIEW_MODE_PREVIEW("ViewMode:PREVIEW"),
        VIEW_MODE_SELECT_TRAY("ViewMode:VIEW_MODE_SELECT_TRAY");

        public String label;

        ViewMode(String label) {
            this.label = label;
        }
    }

    public interface ViewerCallback {
    }

    /**
     * Inner class, so each selection is tied to an ImageManager.
     */
    public final class ImageSelection {
        public LinkedList items = null;
        public CameraItem current = null;

        /**
         * Replaces items with every item of storage group groupId and sets current to the one with
         * the given effective id. If none matches, current keeps its old value.
         */
        public final void loadAndSelect(int itemId, int groupId) {
            EOSCamera camera = EOSCore.INSTANCE.camera;
            if (camera != null) {
                this.items = camera.getDatabase().getItemsByStorage(groupId);
                for (int i = 0; i < this.items.size(); i++) {
                    CameraItem item = (CameraItem) this.items.get(i);
                    if (item.getEffectiveId() == itemId) {
                        this.current = item;
                        return;
                    }
                }
            }
        }
    }

    /**
     * loadGroupImages branches on the ordinal of these constants, so reordering them changes which
     * filter applies.
     */
    public enum FilterMode {
        FILTER_MODE_NONE("FILTER_MODE_NONE"),
        FILTER_MODE_ALL("FILTER_MODE_ALL"),
        FILTER_MODE_PROTECT("FILTER_MODE_PROTECT"),
        FILTER_MODE_AUDIO("FILTER_MODE_AUDIO"),
        FILTER_MODE_DATE("FILTER_MODE_DATE"),
        FILTER_MODE_FILE_TYPE("FILTER_MODE_FILE_TYPE");

        public final String label;

        FilterMode(String label) {
            this.label = label;
        }
    }

    public interface ActivityCallback {
    }

    public interface ViewChangeListener {
    }

    public interface ResultCallback {
        void onResult(CameraError error);
    }

    /**
     * reloadGroups casts a non-null instance to ImageActivityListener.
     */
    public interface ImageSetListener {
    }

    /**
     * Each constant is answered by matchesImageType; HDRPQ and NONE give false for any item.
     */
    public enum ImageType {
        IMAGE_TYPE_GPS,
        IMAGE_TYPE_DOWNLOADED,
        IMAGE_TYPE_FORMAT,
        IMAGE_TYPE_SIZE,
        IMAGE_TYPE_GROUP,
        IMAGE_TYPE_CHECK_ON,
        IMAGE_TYPE_CHECK_OFF,
        IMAGE_TYPE_SELECT_COUNT,
        IMAGE_TYPE_ZOOM,
        IMAGE_TYPE_MOVIE_PLAY,
        IMAGE_TYPE_UPLOAD,
        IMAGE_TYPE_EDIT,
        IMAGE_TYPE_AUDIO_IN_CAMERA,
        IMAGE_TYPE_AUDIO_IN_SMARTPHONE,
        IMAGE_TYPE_HDRPQ,
        IMAGE_TYPE_PROTECT,
        IMAGE_TYPE_NONE
    }

    /**
     * offset is the number of image rows in the expanded groups before this one, header rows
     * excluded; toPosition adds the headers. selected false means collapsed, and a group without a
     * label loses that state on rebuild.
     */
    public final class ImageGroup {
        public List<CameraItem> images;
        public String label;
        public int offset;
        public boolean selected = true;
    }
}
