/*
 * onCreate inflates the layout, looks up the toolbar and operation views, and takes over every
 * listener slot of the ImageManager singleton. It then wires the click handlers, shows a progress
 * dialog and asks the manager to check the camera. onDestroy releases the manager and empties
 * those slots again. Most refresh methods post to the UI thread, so loader and event threads may
 * call them. Back presses close one level at a time in a fixed order. The anonymous message
 * handlers build dialog views, then apply the result to ImageManager and to AppSettings'
 * preferences editor before regrouping the images.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.VolumeState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogMessage;
import app.dialog.MessageManager;
import app.dialog2.AppSettings;
import app.dialog2.CameraTask;
import app.dialog2.CommonDialog;
import app.dialog2.ConfirmDialog;
import app.exif.FilePicker;
import app.ftp.FtpPresetStore;
import app.ftp.FtpSettings;
import app.ftp.SessionLauncher;
import app.image.listeners.CancelClickListener;
import app.image.listeners.ConnectionStatusListener;
import app.image.listeners.DetailInfoClickListener;
import app.image.listeners.DismissProgressRunnable;
import app.image.listeners.ErrorDialogRunnable;
import app.image.listeners.FilterClickListener;
import app.image.listeners.ImageEditCallbacks;
import app.image.listeners.ImageEditClickListener;
import app.image.listeners.ImageSelectClickListener;
import app.image.listeners.NoImageTextUpdater;
import app.image.listeners.OpenSettingsClickListener;
import app.image.listeners.ProgressDialogRunnable;
import app.image.listeners.RatingClickListener;
import app.image.listeners.ToggleImageModeClickListener;
import app.image.listeners.ReloadImagesRunnable;
import app.image.listeners.ShowMelvaDorTask;
import app.image.listeners.BackClickListener;
import app.image.listeners.CloseClickListener;
import app.image.listeners.SortClickListener;
import app.image.listeners.SortOptionsView;
import app.image.listeners.TaggedValue;
import app.image.listeners.ToggleFlagClickListener;
import app.image.listeners.TransferClickListener;
import app.image.listeners.VoiceRecordClickListener;
import app.iptc.IptcSettingView;
import app.transfer.PostSendRunnable;
import app.transfer.SendStateView;
import app.transfer2.DownloadManager;
import app.transfer2.ImageTask;
import melvador.MelvaDorView;
import melvador.SendSourceView;
import transfer.TransferManager;

import jp.co.fenrovex.ic.mft.R;

/**
 * Image screen: the grid and viewer of the camera's images, the select tray, and the overlays
 * (cell type, IPTC, edit, voice memo, settings) laid over them. ImageManager holds the state and
 * reports back through the callback interfaces implemented here.
 */
public class CCImageActivity extends AppCompatActivity
        implements ImageManager.ActivityCallback, ImageManager.ViewerCallback, ImageManager.ThumbnailListener,
        ImageManager.ImageListener, ImageCellTypeSetView.TypeSetCallback
{
    public CCImageShowingView showingView;
    public CCImageRatingView ratingView;
    /**
     * Edit overlay. While it is non-null, handleBack asks it to finish, and infoProvider returns
     * it as its dialog view.
     */
    public ImageEditView imageEditView;
    /**
     * IPTC overlay, set by showCacheOverlay. While it is non-null, handleBack asks it to confirm
     * finishing.
     */
    public IptcSettingView cacheView;
    /**
     * Voice memo view. While it is non-null, handleBack finishes it, and settingProvider returns
     * it as its view.
     */
    public MelvaDorView settingView;
    /**
     * Removed by removeOverlay before any other back step. It lives in image_view_layout, not in
     * image_top_view.
     */
    public View overlayView;
    public ConfirmDialog selectionManager;
    public Dialog progressDialog;
    /**
     * Replaced from the current FTP preset on every updateServerArea call.
     */
    public FtpSettings serverSession;
    public ImageCallback callback;

    /**
     * Cleared by endProcessing together with the progress dismissal.
     */
    public boolean busy = false;
    /**
     * Cleared by SelectedImageTask when its background work ends.
     */
    public boolean transferring = false;
    /** The rating bar is shown instead of the operation bar. */
    public boolean isSettingPending = false;
    /** The image settings list is shown. */
    public boolean isSettingShown = false;

    public View settingBtn;
    public View selectBtn;
    public View backBtn;
    public View closeBtn;
    public View serverSettingArea;
    public View detailCheckBtn;
    /**
     * Kept hidden by updateButtons in every view mode, together with saveButton.
     */
    public View resizeButton;
    public View saveButton;
    public View trayActionButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);

        // These lookups need the layout that setContentView has just inflated; before it,
        // findViewById returns null.
        showingView = (CCImageShowingView)findViewById(R.id.image_showing_view);
        ratingView = (CCImageRatingView)findViewById(R.id.image_rating_view);
        settingBtn = findViewById(R.id.image_toolbar_setting_btn);
        selectBtn = findViewById(R.id.image_toolbar_select_btn);
        backBtn = findViewById(R.id.image_toolbar_back_btn);
        closeBtn = findViewById(R.id.image_toolbar_close_btn);
        serverSettingArea = findViewById(R.id.image_server_setting_area);
        detailCheckBtn = findViewById(R.id.image_detail_check_btn);
        resizeButton = findViewById(R.id.image_resize_btn);
        saveButton = findViewById(R.id.image_save_btn);
        trayActionButton = findViewById(R.id.image_tray_action_btn);

        // ImageManager is a singleton. This activity replaces whatever listeners were in its
        // slots, and onDestroy clears them again.
        ImageManager manager = ImageManager.instance;
        manager.initialize(this);
        manager.activity = this;
        manager.viewer = this;
        manager.thumbnailListener = this;
        manager.imageListener = this;
        manager.imageSetListener = new ImageActivityListener(this);
        // A weak reference, so the showing view does not keep a destroyed activity reachable.
        showingView.activityRef = new WeakReference<>(this);

        backBtn.setOnClickListener(new BackClickListener(this));
        closeBtn.setOnClickListener(new CloseClickListener(this));
        selectBtn.setOnClickListener(new ToggleImageModeClickListener(this));
        settingBtn.setOnClickListener(new ToggleFlagClickListener(this));
        findViewById(R.id.image_setting_toolbar_home_back).setOnClickListener(new CancelClickListener(this));
        serverSettingArea.setOnClickListener(new OpenSettingsClickListener(this));
        // Shows the progress message first, then starts the server session check;
        // ConnectionStatusListener receives the outcome.
        findViewById(R.id.image_toolbar_test_image_view).setOnClickListener(v -> {
            showProgress(getString(R.string.str_top_check_connect_server));
            SessionLauncher.INSTANCE.launch(new ConnectionStatusListener(this));
        });
        findViewById(R.id.image_filter_btn).setOnClickListener(new FilterClickListener(this));
        findViewById(R.id.image_filter_cancel_btn).setOnClickListener(new ClearFilterClickListener(this));
        findViewById(R.id.image_sort_btn).setOnClickListener(new SortClickListener(this));
        findViewById(R.id.image_cell_type_btn).setOnClickListener(new DetailInfoClickListener(this));
        // In the select tray the transfer button sends the tray images to the server.
        final TransferClickListener transferListener = new TransferClickListener(this);
        // The view mode is read at click time. Outside the tray the click goes to the shared
        // TransferClickListener, while in the tray ReloadImagesRunnable runs directly on the UI
        // thread.
        findViewById(R.id.image_transfer_btn).setOnClickListener(v -> {
            if (ImageManager.instance.viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY) {
                new ReloadImagesRunnable(this).run();
            } else {
                transferListener.onClick(v);
            }
        });
        trayActionButton.setOnClickListener(new TrayClickListener(this));
        detailCheckBtn.setOnClickListener(new ImageSelectClickListener(this));
        findViewById(R.id.image_rating_btn).setOnClickListener(new RatingClickListener(this));
        findViewById(R.id.image_edit_btn).setOnClickListener(new ImageEditClickListener(this));
        findViewById(R.id.image_iptc_btn).setOnClickListener(new IptcEditClickListener(this));
        findViewById(R.id.image_voice_btn).setOnClickListener(new VoiceRecordClickListener(this));

        // The server label and cell type label are filled before the first camera check.
        updateServerArea();
        updateViewModeIcon();
        // Progress is shown before checkCameraState, so the dialog is already up while the check
        // runs and ActivityStateListener receives the result.
        showProgress(true);
        manager.checkCameraState(new ActivityStateListener(this, this));
    }

    @Override
    public void onDestroy()
    {
        // Releases the manager first, then empties each slot set in onCreate plus resultCallback.
        // After this, the singleton holds no reference to this activity.
        ImageManager manager = ImageManager.instance;
        manager.release();
        manager.activity = null;
        manager.viewer = null;
        manager.thumbnailListener = null;
        manager.imageListener = null;
        manager.imageSetListener = null;
        manager.resultCallback = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back does nothing while MessageManager has queued messages. This includes the edit and
        // voice memo messages, which stay queued while those views are open.
        if (!MessageManager.getInstance().isQueueNotEmpty()) {
            handleBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 and 3 are the document picker's open and create requests.
        if (resultCode == RESULT_OK && (requestCode == 2 || requestCode == 3)) {
            // The picker's listener is read when the result arrives; if none is set, the returned
            // data is dropped.
            FilePicker.OnResultListener listener = FilePicker.instance.listener;
            if (listener != null) {
                listener.onResult(data);
            }
        } else if (requestCode == 100) {
            updateServerArea();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // RECORD_AUDIO for the voice memo.
        if (requestCode == 268500978 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first grant result is checked. A denial or an empty result array does
            // nothing.
            runOnUiThread(new ShowMelvaDorTask(this));
        }
    }

    /**
     * Called from the loader threads.
     */
    @Override
    public void setThumbnail(final CameraItem item, Bitmap bitmap)
    {
        // The bitmap is not used here. refreshItem redraws the item's cell on the UI thread,
        // because this method is called from loader threads.
        runOnUiThread(() -> showingView.refreshItem(item));
    }

    public final void updateServerArea()
    {
        // Reads the stored preset again on every call; the label shows its presetName.
        serverSession = FtpPresetStore.loadCurrentPreset();
        ((TextView)findViewById(R.id.image_server_setting_text)).setText(serverSession.presetName);
    }

    /**
     * Downloads the selected images into the select tray.
     */
    public final void startTransfer()
    {
        // The selection is copied, so the batch handed to the download manager is fixed at this
        // moment. It asks for originals for tray display, with this activity's event listener and
        // progress observer attached.
        DownloadManager.getInstance().enqueue(new ArrayList<>(ImageManager.instance.images),
                ImageTask.TransferType.DISP_SELECT_TRAY, ImageTask.ImageVariant.ORIGINAL,
                new CameraEventListener(this), new DownloadProgressObserver(this), null,
                new TransferNoOpListener());
    }

    /**
     * Shows or hides the image settings list after isSettingShown has been set.
     */
    public final void toggleSettingLayout()
    {
        // When shown, the setting view is set to IMAGE_VIEW, refreshed, and given a new action
        // listener each time; when hidden, it is only set to GONE.
        View settingLayout = findViewById(R.id.image_setting_layout);
        if (isSettingShown) {
            settingLayout.setVisibility(View.VISIBLE);
            CCImageSettingView imageSettingView = (CCImageSettingView)settingLayout.findViewById(R.id.image_setting_view);
            imageSettingView.setType(CCImageSettingView.SettingType.IMAGE_VIEW);
            imageSettingView.refresh();
            imageSettingView.setImageActionHandler(new ImageSettingActionListener(this));
        } else {
            settingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Back and close: the topmost overlay closes first, then the view stack is popped, then select
     * mode ends, and last the screen finishes.
     */
    public final void handleBack()
    {
        ImageManager manager = ImageManager.instance;
        // A removed overlay consumes the whole back press. Each press below also handles exactly
        // one level.
        if (removeOverlay()) {
            return;
        }
        // Open full-screen views are asked to close themselves rather than being removed here.
        if (imageEditView != null) {
            imageEditView.requestFinish();
        } else if (cacheView != null) {
            cacheView.confirmFinish();
        } else if (settingView != null) {
            settingView.finish();
        } else if (isSettingShown) {
            isSettingShown = false;
            toggleSettingLayout();
        } else if (isSettingPending && manager.viewMode == ImageManager.ViewMode.VIEW_MODE_SINGLE) {
            isSettingPending = false;
            updateButtons();
        } else if (manager.viewModes != null && manager.viewModes.size() > 1) {
            showingView.popView();
            manager.reloadGroups(false);
        } else if (manager.selectMode != 1) {
            toggleImageMode();
        } else {
            finish();
        }
    }

    /**
     * Moves from the selection into the select tray and starts downloading the selection, or
     * back from the tray to the selection.
     */
    public static void handleBackAction(final CCImageActivity a)
    {
        final ImageManager manager = ImageManager.instance;
        // In the tray, the same action returns to the selection by popping the tray view.
        if (manager.viewMode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY) {
            a.showingView.popView();
            manager.reloadGroups(false);
        } else if (manager.images.size() > 0) {
            DownloadManager.getInstance().cancelDownloadAll(true, false, new DownloadManager.CompletionListener() {
                @Override
                public final void onComplete() {
                    a.showingView.pushView(ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY);
                    manager.reloadGroups(false);
                    a.startTransfer();
                }
            });
        }
    }

    /**
     * True when the item can be rated now (a tray image, written into its file, always can);
     * otherwise shows why not and returns false.
     */
    public static boolean handleTransferError(CCImageActivity a, CameraItem item)
    {
        // Status code 1, or a synthetic item, allows rating. Code 3 shows the no-camera message
        // and code 8 the public-setting message; any other code, such as 5, shows the busy
        // message.
        int code = ImageManager.getStatus(item).code;
        if (code == 1 || item.synthetic) {
            return true;
        }
        int message = R.string.str_common_busy;
        if (code == 3) {
            message = R.string.str_connect_state_no_connected_camera;
        } else if (code == 8) {
            message = R.string.str_common_disable_func_public_setting;
        }
        // The dialog is posted with runOnUiThread, so this check may run on a worker thread.
        a.runOnUiThread(new ErrorDialogRunnable(a, a.getString(message)));
        return false;
    }

    /**
     * Opens the IPTC overlay: mode 3 edits the previewed image, mode 4 the selection.
     */
    public static void showCacheOverlay(CCImageActivity a, int mode)
    {
        // The view reports through ImageEditCallbacks. It is added to image_top_view with -1
        // (MATCH_PARENT) for width and height, so it covers the screen.
        a.cacheView = new IptcSettingView(a, mode, new ImageEditCallbacks(a));
        // The activity must be set before the view is attached.
        a.cacheView.setActivity(a);
        ((ViewGroup)a.findViewById(R.id.image_top_view)).addView(a.cacheView, new FrameLayout.LayoutParams(-1, -1));
    }

    public final boolean removeOverlay()
    {
        // Returns whether an overlay was removed. Clearing the field lets the next back press move
        // on to the next level.
        if (overlayView == null) {
            return false;
        }
        ((ViewGroup)findViewById(R.id.image_view_layout)).removeView(overlayView);
        overlayView = null;
        return true;
    }

    /**
     * Redraws the toolbar, info panels, filter bar and operation bar for the current mode. Safe
     * from any thread.
     */
    public final void refreshUi()
    {
        // Each updater is a separately posted runnable, and they run in this order on the UI
        // thread. updateButtons goes last and itself runs ImageViewsUpdater again.
        runOnUiThread(new ToolbarTitleUpdater(this));
        runOnUiThread(new ToolbarVisibilityUpdater(this));
        runOnUiThread(new DetailInfoUpdater(this));
        runOnUiThread(new DetailIconsUpdateRunnable(this));
        runOnUiThread(new FilterMessageUpdater(this));
        runOnUiThread(new NoImageTextUpdater(this));
        runOnUiThread(new ImageViewsUpdater(this));
        runOnUiThread(() -> updateButtons());
    }

    /**
     * After a change of view mode.
     */
    public final void refreshView()
    {
        refreshUi();
        // Posted after refreshUi's runnables. When the camera is ready, updateActionButtons
        // applies updateButtons once more.
        runOnUiThread(() -> updateActionButtons(ImageManager.isCameraReady()));
    }

    public final void refreshList()
    {
        // Passes false, so the grid is redrawn without reordering; the filter and sort handlers
        // pass true instead.
        runOnUiThread(() -> showingView.refresh(false));
    }

    public final void refreshShowingView(boolean reordered)
    {
        // Unlike refreshList, this runs on the caller's thread, so it must be called on the UI
        // thread as Android views require.
        showingView.refresh(reordered);
    }

    public final void showProgress(boolean show)
    {
        // true posts a progress dialog with an empty message, and false posts its dismissal.
        if (show) {
            runOnUiThread(new ProgressDialogRunnable(this, ""));
        } else {
            runOnUiThread(new DismissProgressRunnable(this));
        }
    }

    public final void showProgress(String message)
    {
        runOnUiThread(new ProgressDialogRunnable(this, message));
    }

    public final void dismissProgress(boolean dismiss)
    {
        // Dismisses regardless of the argument.
        runOnUiThread(new DismissProgressRunnable(this));
    }

    /**
     * A failed image load ends the processing started for the send view.
     */
    public final void endProcessing()
    {
        busy = false;
        dismissProgress(true);
    }

    /**
     * Opens the send view over the screen and sends the given images to the current server.
     */
    public final void showDownloadView(List<CameraItem> items)
    {
        // Copied before posting, so the caller's later changes to its list do not reach the send.
        final List<CameraItem> list = new ArrayList<>(items);
        runOnUiThread(() -> {
            // The view is built inside the posted runnable, so it is created on the UI thread.
            final SendStateView sendView = new SendStateView(this);
            sendView.setActivity(this);
            // The close callback may come from any thread. It re-posts the removal and skips it
            // when the view is already detached (null parent).
            sendView.setCloseCallback(() -> runOnUiThread(() -> {
                ViewGroup parent = (ViewGroup)sendView.getParent();
                if (parent != null) {
                    parent.removeView(sendView);
                }
            }));
            ((ViewGroup)findViewById(R.id.image_top_view)).addView(sendView, new FrameLayout.LayoutParams(-1, -1));
            // Listeners are attached after the view is added and before the PostSendRunnable
            // thread starts. That thread is kept in sendView.worker.
            sendView.attachListeners();
            (sendView.worker = new Thread(new PostSendRunnable(sendView, list))).start();
        });
    }

    /**
     * Switches between browsing (select mode 1) and selecting (2). Leaving selection drops it.
     */
    public final void toggleImageMode()
    {
        ImageManager manager = ImageManager.instance;
        if (manager.selectMode == 1) {
            // Mode 1 becomes 2; any other value goes back to 1.
            manager.selectMode = 2;
        } else {
            manager.selectMode = 1;
            // Leaving selection resets the checked state: the image list is cleared,
            // checkOnlyCurrent and initialized are turned off, and lastCheckedId goes back to -1.
            manager.clearImages();
            manager.checkOnlyCurrent = false;
            manager.initialized = false;
            manager.lastCheckedId = -1;
        }
        // The grid is redrawn without reordering, then the surrounding UI.
        showingView.refresh(false);
        refreshUi();
    }

    /**
     * Shows the operation buttons that serve the current view mode, or the rating bar.
     */
    public final void updateButtons()
    {
        ImageManager manager = ImageManager.instance;
        ImageManager.ViewMode mode = manager.viewMode;
        boolean multi = mode == ImageManager.ViewMode.VIEW_MODE_MULTI;
        boolean tray = mode == ImageManager.ViewMode.VIEW_MODE_SELECT_TRAY;
        // Preview and single-in-group count as single for the rating, edit and voice buttons. The
        // IPTC button, by contrast, is shown only in multi view or plain single view.
        boolean single = mode == ImageManager.ViewMode.VIEW_MODE_SINGLE
                || mode == ImageManager.ViewMode.VIEW_MODE_SINGLE_IN_GROUP || mode == ImageManager.ViewMode.VIEW_MODE_PREVIEW;

        findViewById(R.id.image_filter_btn).setVisibility(multi ? View.VISIBLE : View.GONE);
        findViewById(R.id.image_sort_btn).setVisibility(multi ? View.VISIBLE : View.GONE);
        View transferBtn = findViewById(R.id.image_transfer_btn);
        // Transfer shows in multi view only while selecting, and always in the tray. For example,
        // multi view with select mode 1 hides it.
        transferBtn.setVisibility((multi && manager.selectMode != 1) || tray ? View.VISIBLE : View.GONE);
        // In the tray it follows isAllSelected(); elsewhere it is enabled when getListSize() is
        // above 0.
        transferBtn.setEnabled(tray ? manager.isAllSelected() : manager.getListSize() > 0);
        View ratingBtn = findViewById(R.id.image_rating_btn);
        ratingBtn.setVisibility(single ? View.VISIBLE : View.GONE);
        // The button's selected state marks that the rating bar is open.
        ratingBtn.setSelected(isSettingPending);
        findViewById(R.id.image_edit_btn).setVisibility(single ? View.VISIBLE : View.GONE);
        findViewById(R.id.image_voice_btn).setVisibility(single ? View.VISIBLE : View.GONE);
        findViewById(R.id.image_iptc_btn).setVisibility(multi || mode == ImageManager.ViewMode.VIEW_MODE_SINGLE ? View.VISIBLE : View.GONE);
        // No action is known for resize and save; CameraEventListener only enables them.
        resizeButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        trayActionButton.setVisibility(tray ? View.VISIBLE : View.GONE);
        // The rating bar takes the operation bar's place while isSettingPending is set.
        new ImageViewsUpdater(this).run();
    }

    /**
     * Enables or disables the whole operation bar, for example while the camera is not ready.
     */
    public final void updateActionButtons(boolean enable)
    {
        ViewGroup operationView = (ViewGroup)findViewById(R.id.image_operation_view);
        // Only direct children of the operation view are toggled; their visibility is not changed.
        for (int i = 0; i < operationView.getChildCount(); i++) {
            operationView.getChildAt(i).setEnabled(enable);
        }
        // After a blanket enable, updateButtons recomputes the transfer button's own enabled rule.
        if (enable) {
            updateButtons();
        }
    }

    public final void updateInfoViews()
    {
        // Both updaters are posted, so this may be called from any thread.
        runOnUiThread(new DetailInfoUpdater(this));
        runOnUiThread(new DetailIconsUpdateRunnable(this));
    }

    /**
     * Labels the cell type button with the stored multi-view type.
     */
    public final void updateViewModeIcon()
    {
        ((TextView)findViewById(R.id.image_cell_type_btn)).setText(AppSettings.INSTANCE.getImageSetMultiViewType().name());
    }

    public final void setActionBarVisible(boolean visible)
    {
        findViewById(R.id.image_toolbar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from the event thread; null when the shown image was deleted.
     */
    public final void setCurrentImage(CameraItem item)
    {
        // Stored before refreshUi posts its updaters, so they read the new preview item.
        ImageManager.instance.previewImage = item;
        refreshUi();
    }

    /* ============================================================
     * Message handlers
     * ============================================================ */

    public final MessageManager.BaseMessageHandler filterCallback = new MessageManager.BaseMessageHandler() {
        // Held from createView until handleResult, then reset to null for any result.
        public ImageFilterView filterView = null;

        @Override
        public final Object createView(DialogMessage message) {
            filterView = new ImageFilterView(CCImageActivity.this);
            CommonDialog dialog = new CommonDialog(null);
            dialog.showMessage(CCImageActivity.this, filterView, null, null, R.string.str_common_ok,
                    R.string.str_common_cancel, true, false);
            return dialog;
        }

        /**
         * A date range must end after it starts.
         */
        @Override
        public final boolean isDismissable(DialogMessage message) {
            // Cancel, or any mode other than date, always lets the dialog close. With OK in date
            // mode, an end equal to the start keeps it open, because after() is strict.
            return message.getResult() != CommonDialog.ButtonResult.OK
                    || filterView.getFilterMode() != ImageManager.FilterMode.FILTER_MODE_DATE
                    || filterView.getEndFilterDate().after(filterView.getStartFilterDate());
        }

        @Override
        public final boolean handleResult(DialogMessage message) {
            if (message.getResult() == CommonDialog.ButtonResult.OK) {
                ImageManager manager = ImageManager.instance;
                // The values go into the manager first and are then persisted: the mode as its
                // label, and the dates as millisecond strings. Without an editor nothing is saved,
                // but the manager still changes.
                manager.filterMode = filterView.getFilterMode();
                manager.excludeUploaded = filterView.getIsOnlyNotTransfer();
                manager.filterFromDate = filterView.getStartFilterDate();
                manager.filterToDate = filterView.getEndFilterDate();
                SharedPreferences.Editor editor = AppSettings.INSTANCE.editor;
                if (editor != null) {
                    editor.putBoolean("SELECT_VIEW_IMAGE_FILTER_NOT_TRANSFER", manager.excludeUploaded);
                    editor.putString("SELECT_VIEW_IMAGE_FILTER_TRANSFER_TYPE", manager.filterMode.label);
                    editor.putString("SELECT_VIEW_IMAGE_FILTER_START_DATE", String.valueOf(manager.filterFromDate.getTime()));
                    editor.putString("SELECT_VIEW_IMAGE_FILTER_END_DATE", String.valueOf(manager.filterToDate.getTime()));
                    // commit writes the preferences synchronously on this thread.
                    editor.commit();
                }
                // Groups are rebuilt with true, then the UI and the grid are refreshed with
                // reordering.
                manager.reloadGroups(true);
                refreshUi();
                refreshShowingView(true);
            }
            // Cleared for any result, so the next createView builds a new filter view.
            filterView = null;
            return true;
        }
    };

    public final MessageManager.BaseMessageHandler sortCallback = new MessageManager.BaseMessageHandler() {
        public SortOptionsView sortView = null;

        @Override
        public final Object createView(DialogMessage message) {
            sortView = new SortOptionsView(CCImageActivity.this);
            CommonDialog dialog = new CommonDialog(null);
            dialog.showMessage(CCImageActivity.this, sortView, null, null, R.string.str_common_ok,
                    R.string.str_common_cancel, true, false);
            return dialog;
        }

        @Override
        public final boolean handleResult(DialogMessage message) {
            if (message.getResult() == CommonDialog.ButtonResult.OK) {
                ImageManager manager = ImageManager.instance;
                manager.groupBy = sortView.getInfoType();
                manager.sortOrder = sortView.getOrderType();
                SharedPreferences.Editor editor = AppSettings.INSTANCE.editor;
                if (editor != null) {
                    // Enum ordinals are stored, so the saved numbers depend on the declaration
                    // order of those enums.
                    editor.putInt("IMAGE_SET_SORT_TYPE", manager.groupBy.ordinal());
                    editor.putInt("IMAGE_SET_ORDER_TYPE", manager.sortOrder.ordinal());
                    editor.commit();
                }
                // As with the filter, groups are rebuilt before the grid is refreshed with
                // reordering.
                manager.reloadGroups(true);
                refreshUi();
                refreshShowingView(true);
            }
            // Cleared for any result, so each dialog gets its own sort view.
            sortView = null;
            return true;
        }
    };

    /**
     * Stays queued while the edit view is open, so other dialogs wait; ImageEditView removes it.
     */
    public final MessageManager.BaseMessageHandler infoProvider = new MessageManager.BaseMessageHandler() {
        @Override
        public final Object createView(DialogMessage message) {
            // No dialog is built; the current imageEditView is returned as this message's view.
            return imageEditView;
        }
    };

    /**
     * Stays queued while the voice memo view is open; MelvaDorView removes it.
     */
    public final MessageManager.BaseMessageHandler settingProvider = new MessageManager.BaseMessageHandler() {
        @Override
        public final Object createView(DialogMessage message) {
            // Likewise returns the open voice memo view as this message's view.
            return settingView;
        }
    };

    /**
     * Choice of the camera card the images are read from.
     */
    public final MessageManager.BaseMessageHandler cardSelectResultCallback = new MessageManager.BaseMessageHandler() {
        public ImageActionSelectView selectView = null;

        @Override
        public final Object createView(DialogMessage message) {
            // Lists only the writable volumes of a connected camera. Each is marked as selected
            // when it is the database's current volume.
            List<TaggedValue<VolumeState>> cardList = new ArrayList<>();
            EOSCamera camera = EOSCore.INSTANCE.camera;
            if (camera != null && camera.connected) {
                for (VolumeState volume : camera.volumes) {
                    if (volume.writable) {
                        cardList.add(new TaggedValue<>(CCImageSettingView.getStorageTypeName(volume.volumeType),
                                volume == camera.getDatabase().volume, volume));
                    }
                }
            }
            // With one card or none there is nothing to choose.
            if (cardList.size() <= 1) {
                return null;
            }
            selectView = new ImageActionSelectView(CCImageActivity.this, cardList, null);
            CommonDialog dialog = new CommonDialog(null);
            dialog.showMessage(CCImageActivity.this, selectView, getString(R.string.str_image_select_media), null,
                    R.string.str_common_ok, R.string.str_common_cancel, true, false);
            return dialog;
        }

        @Override
        public final boolean handleResult(DialogMessage message) {
            // OK with nothing selected changes nothing.
            if (message.getResult() == CommonDialog.ButtonResult.OK && selectView.getSelectItem() != null) {
                VolumeState volume = (VolumeState)selectView.getSelectItem().value;
                EOSCamera camera = EOSCore.INSTANCE.camera;
                // A volume is loaded only if it differs from the current one and the camera is
                // still connected. A nonzero load code leaves reloadRequested unset.
                if (camera != null && camera.connected && volume != camera.getDatabase().volume
                        && camera.getDatabase().loadVolume(volume).code == 0) {
                    ImageManager.instance.reloadRequested = true;
                }
            }
            // Cleared after any result, so the next dialog lists the volumes anew.
            selectView = null;
            return false;
        }
    };

    /**
     * Choice of the voice memo that is sent with an image: the camera's or the phone's.
     */
    public final MessageManager.BaseMessageHandler sendMelvaDorResultCallback = new MessageManager.BaseMessageHandler() {
        public SendSourceView selectView = null;

        @Override
        public final Object createView(DialogMessage message) {
            selectView = new SendSourceView(CCImageActivity.this);
            // PHONE is preselected when the stored type's ordinal is 1, otherwise CAMERA.
            selectView.setSelectItem(app.lookup.ErrorCodes.ordinal(AppSettings.INSTANCE.getSendAudioInfoType()) == 1
                    ? SendSourceView.SendSource.PHONE : SendSourceView.SendSource.CAMERA);
            CommonDialog dialog = new CommonDialog(null);
            dialog.showMessage(CCImageActivity.this, selectView, getString(R.string.str_image_setting_audio_memo_info),
                    null, R.string.str_common_ok, R.string.str_common_cancel, true, false);
            return dialog;
        }

        @Override
        public final boolean handleResult(DialogMessage message) {
            if (message.getResult() == CommonDialog.ButtonResult.OK) {
                SharedPreferences.Editor editor = AppSettings.INSTANCE.editor;
                if (editor != null) {
                    // Stored as 1 for PHONE and 0 for CAMERA; the setting view is then refreshed
                    // to show it.
                    editor.putInt("IMAGE_SET_SEND_AUDIO_INFO_TYPE",
                            selectView.getSelectItem() == SendSourceView.SendSource.PHONE ? 1 : 0);
                    editor.commit();
                }
                ((CCImageSettingView)findViewById(R.id.image_setting_view)).refresh();
            }
            return true;
        }
    };

    /**
     * Forgets which images were already sent.
     */
    public final MessageManager.BaseMessageHandler clearSentFlagResultCallback = new MessageManager.BaseMessageHandler() {
        @Override
        public final Object createView(DialogMessage message) {
            CommonDialog dialog = new CommonDialog(null);
            dialog.showMessage(CCImageActivity.this, null, null, getString(R.string.str_clear_sent_flag_question),
                    R.string.str_common_yes, R.string.str_common_no, true, false);
            return dialog;
        }

        @Override
        public final boolean handleResult(DialogMessage message) {
            if (message.getResult() == CommonDialog.ButtonResult.OK) {
                TransferManager store = TransferManager.INSTANCE;
                // The saved data file is deleted first. The in-memory entries are then emptied
                // while holding their own lock.
                TransferManager.deleteData(TransferManager.getDataPath());
                synchronized (store.entries) {
                    store.entries.clear();
                }
                // Groups are rebuilt and the grid redrawn without reordering.
                ImageManager.instance.reloadGroups(true);
                refreshUi();
                refreshShowingView(false);
            }
            return true;
        }
    };

    /* ============================================================
     * Nested types
     * ============================================================ */

    public interface ImageCallback {
    }

    public interface ImageEventListener {
    }

    public enum ImageLaunchType {
    }

    public interface ActionSelectHandler {
        interface SelectCallback extends ImageActionSelectView.SelectChangeListener {
        }
    }

    /**
     * Read back by TaskListener to refresh the toolbar title as tray downloads end.
     */
    public static final class DownloadProgressObserver implements DownloadManager.DownloadObserver {
        public final CCImageActivity owner;
        /**
         * A one-element array, so the flag can change through this final field.
         */
        public final boolean[] visible = new boolean[1];

        public DownloadProgressObserver(CCImageActivity owner) {
            this.owner = owner;
        }
    }

    /**
     * Its presence makes the download manager fetch each tray item's thumbnail first.
     */
    public static final class TransferNoOpListener implements DownloadManager.DownloadHook {
    }

    /**
     * Checks all images of one section, or unchecks them when all are already checked.
     */
    public static final class SelectedImageTask extends CameraTask {
        /**
         * Index into manager.groups, resolved only when the background step runs.
         */
        public final int position;
        public final WeakReference<CCImageActivity> activityRef;

        public SelectedImageTask(int position, WeakReference<CCImageActivity> activityRef) {
            this.position = position;
            this.activityRef = activityRef;
        }

        @Override
        public final void onStart() {
            CCImageActivity activity = activityRef.get();
            // Enters selection first; from select mode 1, the toggle moves it to 2 and refreshes
            // the UI.
            if (activity != null && ImageManager.instance.selectMode != 2) {
                activity.toggleImageMode();
            }
        }

        @Override
        public final Object doInBackground(Object param) {
            ImageManager manager = ImageManager.instance;
            List<CameraItem> items;
            // Copied under the groups lock, so the loops below run without holding it. position
            // must still be a valid index at this point.
            synchronized (manager.groups) {
                items = new ArrayList<>(manager.groups.get(position).images);
            }
            // If every image is already checked, all are unchecked; otherwise all are checked. For
            // example, with 3 images of which 2 are checked, allChecked is false and all 3 end up
            // checked. For an empty section, allChecked stays true and nothing changes.
            boolean allChecked = true;
            for (CameraItem item : items) {
                if (!manager.containsImage(item)) {
                    allChecked = false;
                }
            }
            for (CameraItem item : items) {
                manager.updateChecked(item, !allChecked);
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            CCImageActivity activity = activityRef.get();
            // The activity may have been destroyed meanwhile; in that case nothing is updated.
            if (activity == null) {
                return;
            }
            // Clears the transfer flag, hides the progress dialog, then redraws the grid and the
            // surrounding UI.
            activity.transferring = false;
            activity.showProgress(false);
            activity.showingView.refresh(false);
            activity.refreshUi();
        }
    }
}
