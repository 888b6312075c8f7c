/*
 * Hosts the content area of the image browser and swaps between a grid (ImageGridView) and a pager
 * (ImagePagerView), following the view mode of the shared ImageManager. Navigation pushes or pops
 * modes on manager.viewModes and calls setViewMode. setupView then rebuilds the child views on the
 * UI handler, and the activity is refreshed. The same class takes the grid and pager callbacks:
 * clicks open a deeper mode or toggle selection, a selected anchor lets a later click select a
 * range, and download progress drives a circular overlay. The activity is held only through a weak
 * reference, and callbacks return early once it is gone.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.IntPair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dialog2.BroadcastNotifier;
import app.dialog2.ProgressAnimation;
import app.image.listeners.MeasureAndScrollTask;
import app.iptc.CameraCodeNames;
import app.transfer2.DownloadManager;
import app.transfer2.ImageTask;
import jp.co.fenrovex.ic.cameraconnect.common.CCCircleProgressView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager.ViewMode;
import jp.co.fenrovex.ic.mft.R;

public class CCImageShowingView extends FrameLayout implements ImageGridView.ActionCallback, ImagePagerView.SingleImageCallback {
    /**
     * Weak, so this view does not keep the activity alive; each callback that needs the activity
     * checks for null and stops.
     */
    public WeakReference<CCImageActivity> activityRef = null;

    /**
     * 現在の表示モード
     */
    public ViewMode viewMode = null;

    /**
     * グリッド表示に使用するView
     */
    public ImageGridView groupView = null;

    /**
     * シングル表示に使用するView
     */
    public ImagePagerView singleView = null;

    /**
     * Circular download indicator found inside the inflated overlay; it is created only in pager
     * modes and nulled by releaseViews.
     */
    public CCCircleProgressView progressView = null;
    /**
     * The download-progress listener is registered on this each time a pager-mode view is built.
     */
    public BroadcastNotifier    notifier     = new BroadcastNotifier();
    public static final int DEFAULT_INDEX = 0;

    public CCImageShowingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Chooses the mode to open after an item is clicked. In select-tray mode, a non-grouped image
     * goes straight to single view through pushView. A grouped item records its selection and then
     * opens the group mode. Outside the tray, this view's own mode decides: multi goes to preview,
     * group goes to single-in-group, and any other mode goes to single. Here the mode is only
     * stacked and set; onItemClicked calls setupView afterwards.
     */
    private void setNextView(final CameraItem item0) {
        ViewMode nextViewMode = ViewMode.VIEW_MODE_GROUP;

        ImageManager manager = ImageManager.instance;

        // Select tray is tested on the manager's mode, while the later branches test this view's
        // own viewMode field.
        if (manager.viewMode == ViewMode.VIEW_MODE_SELECT_TRAY) {
            // セレクトトレイのモードの場合

            if (!ImageManager.isGroupedImage(item0)) {
                // 画像の場合

                // 画像がローカルに存在するか判断
                final String path = item0.getSecondaryName();
                // A local copy, found by the secondary name, can be shown at once without
                // downloading.
                if ((path != null) && CameraCodeNames.fileExists(path)) {
                    // ファイルが存在する場合

                    // シングル表示にする
                    nextViewMode = ViewMode.VIEW_MODE_SINGLE;
                    pushView(nextViewMode);
                    manager.reloadGroups(false);
                    return;
                } else {
                    // ファイルがローカルにない場合

                    boolean autoStop = false;

                    // ダウンロード状況を取得
                    DownloadManager.DownloadQueue worker = DownloadManager.getInstance().queue;
                    ImageTask job = (worker != null) ? worker.current : null;
                    if (null != job)
                    {
                        // A cancel is started only when the running job belongs to a different
                        // item and the clicked item is not synthetic.
                        if (job.camera.originalId != item0.originalId)
                        {
                            if (!item0.synthetic) {
                                autoStop = true;
                            }
                        }
                    }

                    if (true == autoStop) {
                        // ダウンロードの中断を実施

                        DownloadManager.getInstance().cancelDownloadAll(false, false, new DownloadManager.CompletionListener() {
                            @Override
                            public void onComplete() {
                                pushView(ViewMode.VIEW_MODE_SINGLE);
                                ImageManager.instance.reloadGroups(false);
                            }
                        });
                    }

                    // Switches to single view right away, whether or not a cancel was started.
                    pushView(ViewMode.VIEW_MODE_SINGLE);
                    manager.reloadGroups(false);

                    return;
                }
            }

            // 選択情報を退避
            manager.groupSelection.loadAndSelect(item0.getEffectiveId(), item0.groupId);
        } else if (viewMode == ViewMode.VIEW_MODE_MULTI) {
            // マルチ画像表示モードの場合

            // プレビュー表示にする
            nextViewMode = ViewMode.VIEW_MODE_PREVIEW;
        } else if (viewMode == ViewMode.VIEW_MODE_GROUP) {
            // グループ表示モードの場合

            // グループ内のシングルへ
            nextViewMode = ViewMode.VIEW_MODE_SINGLE_IN_GROUP;
        } else {
            // それ以外の場合

            // シングルへ
            nextViewMode = ViewMode.VIEW_MODE_SINGLE;
        }

        manager.viewModes.add(nextViewMode);
        manager.setViewMode(nextViewMode);
    }

    /**
     * Starts selection from a grid item; this does nothing in select-tray mode. The activity's
     * image mode is toggled unless selectMode is 2. If an anchor is already pending
     * (checkOnlyCurrent true, initialized false) the call stops there. Otherwise this item becomes
     * the anchor lastCheckedId and its checked state is flipped.
     */
    @Override
    public final void onItemSelected(int position, CameraItem item) {
        CCImageActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        ImageManager manager = ImageManager.instance;
        if (manager.viewMode == ViewMode.VIEW_MODE_SELECT_TRAY) {
            return;
        }

        if (manager.selectMode != 2) {
            activity.toggleImageMode();
        }

        if (manager.checkOnlyCurrent && !manager.initialized) {
            // 現在の画像のみ選択状態

            // 選択モードへ移行しない
            return;
        }

        manager.checkOnlyCurrent = true;
        manager.initialized = false;
        manager.lastCheckedId = item.getEffectiveId();

        setSelectItem(position);
    }

    /**
     * Zoom-type clicks and every click in select-tray mode navigate: setNextView sets the mode,
     * setupView rebuilds the children around the item, and the activity refreshes. Other clicks
     * change the selection, either as a range from the anchor or as a single toggle followed by
     * toolbar and button updates.
     */
    @Override
    public final void onItemClicked(CameraItem item, ImageManager.ImageType imageType) {
        CCImageActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        ImageManager manager = ImageManager.instance;
        if ((imageType == ImageManager.ImageType.IMAGE_TYPE_ZOOM) || (manager.viewMode == ViewMode.VIEW_MODE_SELECT_TRAY)) {
            setNextView(item);

            setupView(item);

            activity.refreshView();
        } else {
            if (manager.checkOnlyCurrent) {
                // 現在の画像のみ選択状態

                setSelectItemRange(item.getEffectiveId());

                // setSelectItemRange has just set initialized, so this clears the anchor and ends
                // range mode after one range.
                if (manager.initialized) {
                    manager.initialized = false;
                    manager.checkOnlyCurrent = false;
                    manager.lastCheckedId = -1;
                }
            } else {
                manager.updateChecked(item, !manager.containsImage(item));

                groupView.refreshItem(item);

                activity.runOnUiThread(new ToolbarTitleUpdater(activity));

                activity.runOnUiThread(new ToolbarVisibilityUpdater(activity));

                activity.updateButtons();
            }
        }
    }

    /**
     * Only album picking acts here: it marks the activity as transferring, shows progress, starts
     * a SelectedImageTask for the position and clears the anchor state. Other requests are
     * ignored.
     */
    @Override
    public final void onDownloadRequested(int position, boolean isAlbumPicking) {

        CCImageActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        if (isAlbumPicking) {
            activity.transferring = true;
            activity.showProgress(null);

            WeakReference<CCImageActivity> act = new WeakReference<>(activity);
            //必要になったタイミングで生成する
            CCImageActivity.SelectedImageTask downloadTask = new CCImageActivity.SelectedImageTask(position, act);
            downloadTask.execute(null);

            ImageManager manager = ImageManager.instance;
            manager.initialized = false;
            manager.checkOnlyCurrent = false;
            manager.lastCheckedId = -1;
        }
    }

    /**
     * Called by the pager when the visible item changes, and by setupView after the pager is
     * built. It stores the item as previewImage before refreshUi so the UI reads the new item,
     * then copies a non-null item's rating to the rating view.
     */
    @Override
    public final void onCellChanged(CameraItem item) {
        String.format("onSingleCellIdChanged(cellId = 0x%x)", item.getEffectiveId());

        // 対象のActivityを取得
        CCImageActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        ImageManager manager = ImageManager.instance;
        manager.previewImage = item;

        // プレビュー画像からUIを更新
        activity.refreshUi();

        CameraItem preview = manager.previewImage;
        if (preview != null) {
            // 現在の画像のレーティング情報をラジオボタンに反映
            activity.ratingView.setRatingTo(preview);
        }
    }

    /**
     * Posts to this view's handler so the progress view is touched on the UI thread. A degree of 0
     * sets the bar directly; other values animate to the degree over 500 ms. 100 hides the overlay
     * right after the animation starts.
     */
    private void setProgressDegree(final int degree) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {

                if (null == progressView) {
                    return;
                }

                progressView.setVisibility(View.VISIBLE);
                if (0 == degree) {
                    progressView.setProgress(degree);
                } else {
                    Animation an = new ProgressAnimation(progressView, degree);
                    an.setDuration(500);
                    progressView.startAnimation(an);
                }
                if (degree == 100) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void onDownloadProgress(ImageTask job) {
        // Acts only for the job that matches the previewed item, and only while it is downloading;
        // previewImage is dereferenced here, so it must be non-null.
        if (job.camera.originalId == ImageManager.instance.previewImage.originalId) {
            if (job.state == ImageTask.TaskState.DOWNLOADING) {
                setProgressDegree(job.progress);
            }
        }
    }

    public final void onDownloadComplete() {
        // Passing 100 hides the overlay through setProgressDegree.
        setProgressDegree(100);
    }

    /**
     * Goes back one mode. The mode's ordinal picks the item to return to: the preview image for 1,
     * 4 and 5, the group selection's current item for 2, and none otherwise. The rebuild is then
     * routed through ViewUpdater and UpdateRunnable on the UI handler.
     */
    public final void popView() {
        ViewMode lastView = viewMode;
        if (lastView == null) {
            return;
        }

        ImageManager manager = ImageManager.instance;
        CameraItem lastCell = null;
        // 表示モードの序数で戻り先のセルを決める
        switch (lastView.ordinal()) {
            case 1:
                lastCell = manager.previewImage;
                break;
            case 2:
                lastCell = manager.groupSelection.current;
                break;
            case 4:
            case 5:
                lastCell = manager.previewImage;
                break;
            default:
                break;
        }

        ArrayList<ViewMode> viewModes = manager.viewModes;
        if (viewModes != null) {
            // remove(Object) drops the first equal entry, and the new last entry becomes current;
            // if the stack is left empty, the manager's mode is not changed.
            viewModes.remove(manager.viewMode);
            if (!manager.viewModes.isEmpty()) {
                ArrayList<ViewMode> remaining = manager.viewModes;
                manager.setViewMode(remaining.get(remaining.size() - 1));
            }
        }

        // A one-shot executor moves off the calling thread, and ViewUpdater posts back to the UI
        // handler; shutdown lets that thread end after its single task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new ViewUpdater(this, lastCell));
        executor.shutdown();
    }

    /**
     * Does nothing when the manager is already in the requested mode, so repeated pushes do not
     * stack duplicates. Otherwise the mode is appended and set. setupView(null) and an activity
     * refresh are then posted to the UI handler through a one-shot executor, so no item position
     * is restored.
     */
    public final void pushView(ViewMode mode) {
        ImageManager manager = ImageManager.instance;
        if (manager.viewMode == mode) {
            return;
        }

        manager.viewModes.add(mode);
        manager.setViewMode(mode);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        setupView(null);

                        CCImageActivity activity = activityRef.get();
                        if (activity == null) {
                            return;
                        }
                        activity.refreshView();
                    }
                });
            }
        });
        executor.shutdown();
    }

    public int getCurrentSectionNo() {
        // Returns 0 when no grid exists, as in the pager modes.
        return groupView != null ? groupView.getCurrentSectionNo() : 0;
    }

    /**
     * Turns the anchor and the clicked item into flat grid positions and toggles every position
     * between them, both ends included. A position starts as section index plus item index plus 1,
     * then adds the size of each earlier selected section. Example: an anchor at section 0, item 2
     * gives 0+2+1 = 3. A target at section 2, item 1 gives 2+1+1 = 4, plus 5 when section 0 has
     * size 5 and is selected while section 1 is not, so 9. Positions 3 to 9 are then toggled, and
     * setSelectItem skips group tops.
     */
    public void setSelectItemRange(long itemId) {

        ImageManager manager = ImageManager.instance;
        // Set first, so onItemClicked can see that a range was applied and clear the anchor
        // afterwards.
        manager.initialized = true;

        CameraItem startItem = manager.findImageById(manager.lastCheckedId);
        CameraItem endItem = manager.findImageById(itemId);

        IntPair s = manager.findPosition(startItem);
        IntPair e = manager.findPosition(endItem);
        int startIdx = s.first + s.second + 1;
        int endIdx   = e.first + e.second + 1;
        for (int i = 0; i < s.first; i++) {
            if (manager.isSectionSelected(i)) {
                startIdx += manager.getGroupSize(i);
            }
        }
        for (int i = 0; i < e.first; i++) {
            if (manager.isSectionSelected(i)) {
                endIdx += manager.getGroupSize(i);
            }
        }

        // Orders the two ends so a range picked upward or downward covers the same positions.
        int startPos = Math.min(startIdx, endIdx);
        int endPos = Math.max(startIdx, endIdx);

        for (int currentPos = startPos; currentPos <= endPos; currentPos++) {
            setSelectItem(currentPos);
        }
    }

    /**
     * Flips the checked state of the item at a grid position, then refreshes that cell, the
     * toolbar title, the toolbar visibility and the buttons. Group-top positions and a missing
     * activity are skipped. Range selection calls this once per position, so each call toggles
     * rather than sets.
     */
    private void setSelectItem(int position) {

        ImageManager manager = ImageManager.instance;
        if (manager.isAtGroupTop(viewMode, position)) {
            return;
        }

        CCImageActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        CameraItem currentItem = manager.getImageAt(position, viewMode, true);

        manager.updateChecked(currentItem, !manager.containsImage(currentItem));

        if (groupView != null) {
            groupView.refreshItem(currentItem);
        }

        activity.runOnUiThread(new ToolbarTitleUpdater(activity));

        activity.runOnUiThread(new ToolbarVisibilityUpdater(activity));

        activity.updateButtons();
    }

    public final void refreshItem(CameraItem cell) {
        // Dispatches on this view's mode ordinal, so viewMode must be set: 0, 2 and 6 refresh the
        // grid cell, 1 and 4 post a refresh to a pager that has an adapter, and other ordinals do
        // nothing.
        switch (viewMode.ordinal()) {
            case 0:
            case 2:
            case 6:
                if (groupView != null) {
                    groupView.refreshItem(cell);
                }
                break;
            case 1:
            case 4:
                if (singleView != null) {
                    if (singleView.pagerAdapter != null) {
                        singleView.post(new ItemRefreshRunnable(singleView, cell));
                    }
                }
                break;
        }
    }

    /**
     * 画像を一覧を更新する
     *
     * @param reordered グリッド表示に渡す更新の種類
     */
    public final void refresh(boolean reordered) {

        // Uses the manager's mode rather than this view's. When no groups remain while in single
        // mode, it pops back instead of refreshing. Grid ordinals pass the reordered flag to the
        // grid. Pager ordinals notify the adapter and show lastImage if one was saved, otherwise
        // previewImage, and clear lastImage so it is used once.
        ImageManager manager = ImageManager.instance;
        ViewMode lastView = manager.viewMode;

        boolean groupExists = false;
        // Emptiness is read under the same groups lock that setupView holds when it indexes into
        // groups.
        synchronized (manager.groups) {
            if (!manager.groups.isEmpty()) {
                groupExists = true;
            }
        }

        if (!groupExists && (lastView == ViewMode.VIEW_MODE_SINGLE)) {
            popView();
            return;
        }

        switch (lastView.ordinal()) {
            case 0:
            case 2:
            case 6:
                if (groupView != null) {
                    groupView.refresh(reordered);
                }
                break;
            case 1:
            case 4:
            case 5:
                if (singleView != null) {

                    RecyclerView.Adapter adapter = singleView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // 一時停止や画面オフから復帰時にこのコードが呼ばれるため、事前に表示しておいた画像を表示させる
                    CameraItem cell = manager.lastImage;
                    if (cell == null) {
                        cell = manager.previewImage;
                    }
                    manager.lastImage = null;

                    singleView.setCurrentCell(cell);
                }
                break;
        }
    }

    /**
     * Clears the grid and pager callbacks, removes the grid, pager and progress view from their
     * parents, and nulls the fields so later null checks skip them.
     */
    public final void releaseViews() {
        if (groupView != null) {
            groupView.setActionCallback(null);
            ViewGroup parent = (ViewGroup)groupView.getParent();
            if (parent != null) {
                parent.removeView(groupView);
            }
            groupView = null;
        }

        if (singleView != null) {
            singleView.setSingleImageCallback(null);
            ViewGroup parent = (ViewGroup)singleView.getParent();
            if (parent != null) {
                parent.removeView(singleView);
            }
            singleView = null;
        }

        if (progressView != null) {
            ViewGroup parent = (ViewGroup)progressView.getParent();
            if (parent != null) {
                parent.removeView(progressView);
            }
            progressView = null;
        }
    }

    /**
     * Rebuilds the children only when the manager's mode differs from the mode last built, then
     * records the new mode; every rebuild starts with releaseViews. Grid ordinals 0, 2 and 6
     * create an ImageGridView, gray in select tray and black otherwise, and scroll to a given
     * cell. Pager ordinals 1, 4 and 5 create an ImagePagerView on the cell, call onCellChanged and
     * add the progress overlay.
     */
    public final void setupView(CameraItem cell) {
        ImageManager manager = ImageManager.instance;
        ViewMode lastView = viewMode;
        if (manager.viewMode == lastView) {
            return;
        }
        viewMode = manager.viewMode;

        int index = -1;
        ViewMode mode = viewMode;
        // 表示モードの序数でグリッド表示とシングル表示を振り分ける
        switch (mode.ordinal()) {
            case 0:
            case 2:
            case 6:
                if ((mode == ViewMode.VIEW_MODE_MULTI) || (mode == ViewMode.VIEW_MODE_GROUP) || (mode == ViewMode.VIEW_MODE_SELECT_TRAY)) {
                    boolean showHeader = false;
                    releaseViews();
                    EOSCamera camera = EOSCore.INSTANCE.camera;
                    // Headers are shown only in multi mode, with a connected camera and autoSelect
                    // on.
                    boolean gridShowHeader = ((camera != null) && camera.connected && (mode == ViewMode.VIEW_MODE_MULTI) && manager.autoSelect);

                    groupView = new ImageGridView(getContext(), mode, gridShowHeader);
                    groupView.setBackgroundColor(Color.BLACK);
                    if (mode == ViewMode.VIEW_MODE_SELECT_TRAY) {
                        groupView.setBackgroundColor(Color.GRAY);
                    }
                    addView(groupView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    groupView.setActionCallback(this);

                    if (cell != null) {
                        ViewMode groupViewMode = groupView.viewMode;
                        showHeader = groupView.showHeader;

                        // In group modes the scroll position is the item's index within its group.
                        // In other grid modes it is the group's offset plus that index, plus one
                        // and the section number when headers show. Example: group 2 with offset
                        // 10, item 3 and headers on gives 10+3+1+2 = 16. An item in an unselected
                        // group leaves index at -1, so no scroll is posted.
                        IntPair pair = manager.findPosition(cell);
                        if ((groupViewMode == ViewMode.VIEW_MODE_GROUP) || (groupViewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP)) {
                            index = pair.second;
                        } else {
                            synchronized (manager.groups) {
                                try {
                                    // get throws for a stale group index; the catch below leaves
                                    // index at -1, so no scroll is posted.
                                    ImageManager.ImageGroup group = manager.groups.get(pair.first);
                                    if (group.selected) {
                                        // グループのオフセット分を加算する

                                        // グループのオフセットを取得
                                        int offset = group.offset;

                                        // インデックスを計算
                                        index = pair.second;

                                        // インデックスにオフセットを加算
                                        offset += index;
                                        index = offset;

                                        if (showHeader) {
                                            // ヘッダを含む場合
                                            index += 1;

                                            // セクションNoを加算
                                            index += pair.first;
                                        }
                                    }
                                } catch (IndexOutOfBoundsException exception) {
                                }
                            }
                        }

                        if (index >= 0) {
                            // Posted to the grid's queue so the scroll runs after the new grid has
                            // been added.
                            groupView.post(new MeasureAndScrollTask(groupView, index));
                        }
                    }
                }

                break;
            case 1:
            case 4:
            case 5:
                if ((mode == ViewMode.VIEW_MODE_SINGLE) || (mode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) || (mode == ViewMode.VIEW_MODE_PREVIEW)) {
                    releaseViews();
                    // Set before onCellChanged, which reads it; pushView passes null here, so on
                    // that path previewImage is cleared.
                    manager.previewImage = cell;

                    singleView = new ImagePagerView(getContext());
                    singleView.setSingleImageCallback(this);
                    singleView.setBackgroundColor(Color.BLACK);
                    if (mode == ViewMode.VIEW_MODE_SINGLE) {
                        singleView.setBackgroundColor(Color.GRAY);
                    }
                    if (mode == ViewMode.VIEW_MODE_PREVIEW) {
                        singleView.setNestedScrollingEnabled(false);
                    }
                    addView(singleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                    if (cell != null) {
                        singleView.setCurrentCell(cell);
                    }

                    onCellChanged(manager.previewImage);

                    // The overlay is added after the pager so it is drawn on top, and it stays
                    // hidden until progress arrives.
                    View progressTmp = View.inflate(getContext(), R.layout.image_download_progress_view, null);
                    addView(progressTmp, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    progressView = findViewById(R.id.image_circle_progress);
                    progressView.setVisibility(INVISIBLE);

                    // ダウンロード進捗リスナを登録
                    notifier.register("CC_NOTIFY_DOWNLOAD_ITEM_PROGRESS_UPDATE", getContext(), new ShowingViewListener(this));
                }

                break;
        }
    }
}
