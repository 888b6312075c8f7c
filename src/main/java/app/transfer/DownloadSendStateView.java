/*
 * Shows a live list of camera images as they are received and then sent on. Each row's state is
 * drawn by SendListAdapter, and the list can be filtered to all rows or failed rows. On attach,
 * initViews subscribes to the EventBus and TransferController, binds the child views, registers a
 * life-state receiver, starts CCService in the foreground and keeps the screen on. Rows enter
 * through sendFile/addItem and addDownloadedItem. Their states change through updateItem,
 * onTransferFinished, onEvent and markStopped, and refreshList rebuilds the adapter from allItems
 * under itemsLock. updateNotification counts row states on a background thread and updates both
 * the on-screen counters and the service notification. Detach undoes the registrations, deletes
 * the cache directory, cancels that notification and stops the service.
 */
package app.transfer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosEventListener;
import com.fenrovex.eos.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import analytics.Analytics;
import melvador.MelvaDorManager;
import app.storage.CacheFiles;
import app.dialog2.AppSettings;
import app.dialog2.BroadcastNotifier;
import app.dialog2.CommonDialog;
import app.dialog2.ServiceMonitor;
import androidx.core.content.ContextCompat;
import app.ftp.TransferController;
import app.iptc.CameraCodeNames;
import androidx.core.app.NotificationCompat;
import transfer.TransferManager;
import app.system.AppSystemHelper;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.CCService;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.mft.R;

/**
 * The view is an EventBus listener through onEvent and the listener of its own
 * ImageTransferManager through onTransferFinished; attachListeners makes that second link.
 */
public class DownloadSendStateView extends FrameLayout implements EosEventListener, ImageTransferManager.TransferListener {
    /**
     * No-op listener that initViews adds to TransferController.instance.listeners and
     * onDetachedFromWindow removes; the same instance must be used for both so the removal
     * matches.
     */
    public EmptyEventListener eventListener = new EmptyEventListener();
    /**
     * Registered in initViews and unregistered then nulled on detach; initViews creates a new one
     * when it is null, so the view can be attached again after a detach.
     */
    public BroadcastNotifier lifeStateReceiver = new BroadcastNotifier();
    /**
     * Holds the send executor and the cancelled flag, shared by sendFile, the retry button,
     * cancelTransfer and the close confirmation.
     */
    public ImageTransferManager transferManager = new ImageTransferManager();
    /**
     * Set on detach and cleared by initViews; updateItem checks it so callbacks arriving after
     * detach post nothing to the UI.
     */
    public boolean detached;

    /**
     * Used for runOnUiThread and keep-screen-on, and cleared on detach. addItem,
     * addDownloadedItem, onEvent and the notification counts skip their UI post while it is null,
     * so setActivity should come before items arrive.
     */
    public Activity activity;
    public CloseCallback closeCallback;

    public ImageButton lockButton;
    /**
     * Lock overlay: long-pressing lockButton shows it and long-pressing lockingTopBar hides it.
     * While it is VISIBLE, onCloseClicked only shows a locked message.
     */
    public LinearLayout lockingArea;
    public FrameLayout lockingTopBar;
    public TextView retryButton;
    public TextView toastText;
    /**
     * Target of the fade-in and fade-out run by showToast.
     */
    public TextView lockToastText;

    public ListView listView;
    public TextView emptyText;
    /**
     * Filled by refreshList with either allItems or errorItems, depending on which filter button
     * is checked.
     */
    public SendListAdapter adapter;

    /**
     * Portrait and landscape copies of the preset header; initViews gives both the same text, and
     * updateOrientationLayout decides which copy is visible.
     */
    public TextView portPresetTitle;
    public TextView portPresetName;
    public TextView landPresetTitle;
    public TextView landPresetName;
    /**
     * refreshList reads the checked id to choose the list contents; the change listener also moves
     * the bold typeface to the checked button.
     */
    public RadioGroup filterGroup;
    public RadioButton filterAllButton;
    public RadioButton filterErrorButton;

    public interface CloseCallback {
        public void onClose();
    }

    /**
     * Marker interface with no methods; ShutdownCallback implements it so it can carry the view.
     */
    public interface ShutdownListener {}

    /** 中断処理の完了を受けるビューの保持。 */
    public static final class TransferHandler {
        /**
         * Carries the view to CameraShutdownTask, which the accepted close confirmation starts on
         * a new thread.
         */
        public static class ShutdownCallback implements ShutdownListener {
            public final DownloadSendStateView view;

            public ShutdownCallback(DownloadSendStateView view) {
                this.view = view;
            }

            public DownloadSendStateView getView() {
                return view;
            }
        }
    }

    /** 送信の停止後にこのビューを閉じる。 */
    public static final class ShutdownHandler implements ImageTransferManager.TransferObserver {
        /**
         * Passed with the manager to ExecutorShutdownTask, which cancelTransfer starts on a new
         * thread.
         */
        public final DownloadSendStateView owner;

        public ShutdownHandler(DownloadSendStateView owner) {
            this.owner = owner;
        }
    }

    /**
     * cancelTransfer posts ClearSessionTask only while this is non-null and showing.
     */
    public CommonDialog confirmDialog  = null;
    /**
     * cancelTransfer dismisses this and nulls it, so a later cancel skips the dismiss.
     */
    public Dialog progressDialog = null;

    /**
     * Monitor taken by the close count, the retry scan, refreshList and getErrorItems whenever
     * they read allItems or replace errorItems.
     */
    public Object itemsLock = new Object();
    /**
     * Master list of rows. errorItems is only replaced from it, by refreshList, and is never
     * edited row by row.
     */
    public ArrayList<TransferItem> allItems = new ArrayList<TransferItem>();
    public ArrayList<TransferItem> errorItems = new ArrayList<TransferItem>();

    /** Last config set, used to check diffs against updated */
    public final Configuration lastConfig = new Configuration(getResources().getConfiguration());

    /**
     * Does no setup itself; children, listeners and the service are all set up in
     * onAttachedToWindow through initViews, so the view does nothing until it is attached.
     */
    public DownloadSendStateView(Context con) {
        super(con, null, 0);

        if (isInEditMode()) {
            return;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        initViews();

        // Name cache entries left from earlier attaches are dropped once setup has finished.
        WavNameCache.getInstance().entries.clear();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set first, so updateItem calls that arrive during or after teardown post nothing.
        detached = true;

        // Undoes the two registrations made in initViews; this must be the same eventListener
        // instance that was added.
        TransferController.instance.listeners.remove(this.eventListener);
        EventBus.instance.unsubscribe(this);

        // Deletes the whole cache directory when it exists, so cached files do not outlive the
        // view.
        File fileRootPath = CacheFiles.getCacheDirectory();
        if (fileRootPath.exists()) {
            CacheFiles.delete(fileRootPath);
        }

        // Runs before activity is nulled below, because the call takes the activity.
        AppSystemHelper.getInstance().setKeepScreenOn(activity, false);
        if (lifeStateReceiver != null) {
            lifeStateReceiver.unregister();
            lifeStateReceiver = null;
        }
        // From here on, addItem, addDownloadedItem, onEvent and the notification counts stop
        // posting to the UI.
        activity = null;

        ServiceMonitor monitor = ServiceMonitor.getInstance();
        Context context = getContext();
        // Resetting lastMessage lets the next updateNotification post even if its text equals the
        // last text sent.
        monitor.lastMessage = "";
        // Fetches the manager lazily, as updateNotification does, then cancels id 2, the same id
        // updateNotification posts with.
        if (monitor.notificationManager == null) {
            monitor.notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        monitor.notificationManager.cancel(2);

        // Uses the same action that initViews used to start the service.
        Intent intent = new Intent(getContext(), CCService.class);
        intent.setAction("ACTION_TRANSFER_SERV");
        getContext().stopService(intent);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // The portrait and landscape groups are switched only when bit 0x80 is set in the diff
        // mask. lastConfig is updated afterwards, so the next diff is taken against this
        // configuration.
        if ((lastConfig.diff(newConfig) & (0x80)) != 0) {
            updateOrientationLayout(newConfig.orientation);
        }
        super.onConfigurationChanged(newConfig);

        lastConfig.setTo(newConfig);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCloseCallback(CloseCallback callback) {
        this.closeCallback = callback;
    }

    /**
     * Flags the manager as cancelled and starts ExecutorShutdownTask on a new thread, then
     * finalizes both caches. Because sendFile replaces a shut-down executor, a later send still
     * works.
     */
    public void cancelTransfer() {
        TransferController.instance.startTransfer();

        // Removes the progress dialog that the accepted close confirmation puts up.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        ImageTransferManager manager = this.transferManager;
        ShutdownHandler obs = new ShutdownHandler(this);
        manager.cancelled = true;
        new Thread(new ExecutorShutdownTask(manager, obs)).start();

        WavNameCache.getInstance().finalize();
        WavIdCache.getInstance().finalize();

        // ClearSessionTask is posted only while the confirmation dialog is on screen; activity
        // must still be set at that point.
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
            this.activity.runOnUiThread(new ClearSessionTask(this));
        }
    }

    /**
     * Caps a count at 9999: 12000 becomes 9999 and 42 stays 42. The view argument is ignored.
     */
    public static int clampCount(DownloadSendStateView obj, int val) {
        return Math.min(val, 9999);
    }

    /*
     * Create views
     */
    public void bindViews() {
        // Re-reads the current configuration so lastConfig matches the layout being bound, then
        // shows the group for that orientation.
        this.lastConfig.setTo(getResources().getConfiguration());
        this.updateOrientationLayout(this.lastConfig.orientation);

        TextView title = findViewById(R.id.download_send_state_view_tile);

        this.filterGroup = this.findViewById(R.id.download_filter_radio_group);
        this.filterAllButton = this.findViewById(R.id.download_filter_all);
        this.filterErrorButton = this.findViewById(R.id.download_filter_transfer_error);

        // Any checked id other than the all button counts as the error filter; every change
        // restyles both buttons and rebuilds the list.
        this.filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.download_filter_all) {
                    filterAllButton.setTypeface(Typeface.DEFAULT_BOLD);
                    filterErrorButton.setTypeface(Typeface.DEFAULT);
                } else {
                    filterAllButton.setTypeface(Typeface.DEFAULT);
                    filterErrorButton.setTypeface(Typeface.DEFAULT_BOLD);
                }
                refreshList(DownloadSendStateView.this);
            }
        });

        ImageButton closeBtn = findViewById(R.id.download_send_state_view_close_image_btn);
        // Close shares buttonClickListener with the retry button, and the listener tells them
        // apart by view id.
        closeBtn.setOnClickListener(buttonClickListener);

        this.lockButton = findViewById(R.id.download_send_state_view_lock_image_btn);
        // A short tap only shows a hint toast; the overlay is shown only by the long press below.
        this.lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast(DownloadSendStateView.this,
                        getString(R.string.str_transfer_screen_lock_msg_lock_on));
            }
        });
        this.lockButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // lockingArea is looked up only after these listeners are set, but it is read when
                // the button is pressed, and by then it has been assigned.
                lockingArea.setVisibility(VISIBLE);
                return true;
            }
        });

        this.lockingArea = findViewById(R.id.transfer_base_state_view_locking_area);
        this.lockingTopBar = findViewById(R.id.transfer_base_state_view_locking_top_bar);
        // Mirror of the lock button: a tap shows the unlock hint and a long press hides the
        // overlay.
        this.lockingTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast(DownloadSendStateView.this,
                        getString(R.string.str_transfer_screen_lock_msg_lock_off));
            }
        });
        this.lockingTopBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                lockingArea.setVisibility(View.GONE);
                return true;
            }
        });
        this.emptyText = findViewById(R.id.download_send_error_empty);
        // Stays hidden until refreshList finds the error filter with no rows.
        this.emptyText.setVisibility(View.GONE);
        this.retryButton = findViewById((R.id.transfer_base_state_view_transfer_error_retry_btn));
        this.retryButton.setOnClickListener(this.buttonClickListener);
        this.toastText = findViewById(R.id.transfer_base_state_view_toast);
        // Marked clickable so the toasts take taps themselves instead of passing them to views
        // beneath.
        this.toastText.setClickable(true);
        this.lockToastText = findViewById(R.id.transfer_base_state_view_lock_toast);
        this.lockToastText.setClickable(true);

        // Returns early when CCService is not yet running; initViews calls it again after starting
        // the service.
        updateNotification();
    }

    /**
     * Runs on every attach. If the list view is not in the layout, it returns right after creating
     * the adapter and does no other setup.
     */
    public void initViews() {
        this.detached = false;
        this.listView = findViewById(R.id.download_send_list_view);
        this.adapter = new SendListAdapter(this.getContext());
        if (this.listView == null)
            return;

        // Empties the adapter and both lists, so each attach starts with no rows.
        this.adapter.clear();
        this.allItems.clear();
        this.errorItems.clear();

        TransferController.instance.listeners.add(this.eventListener);
        // Subscribes to both the core and the camera event types; onEvent acts on only one event
        // ordinal.
        EventBus.instance.subscribe(CoreEvent.EventType.EOS_CORE_EVENT, this);
        EventBus.instance.subscribe(CoreEvent.EventType.EOS_CAMERA_EVENT, this);

        this.listView.setAdapter(this.adapter);
        // Taps go to FailedItemClickListener, and the adapter's isEnabled decides which rows can
        // be tapped.
        this.listView.setOnItemClickListener(new FailedItemClickListener(this));

        bindViews();

        // lifeStateReceiver
        if (this.lifeStateReceiver == null) {
            // Created again here because detach nulls the receiver.
            this.lifeStateReceiver = new BroadcastNotifier();
        }
        // Each attach registers a new AppLifeStateListener, and detach unregisters the receiver.
        this.lifeStateReceiver.register("CC_NOTIFY_APP_LIFE_STATE",
                this.getContext(),
                new AppLifeStateListener());

        // The notification is only updated when the service could be started
        boolean serviceStarted;
        try {
            Intent intent = new Intent(getContext(), CCService.class);
            intent.setAction("ACTION_TRANSFER_SERV");
            getContext().startForegroundService(intent);
            serviceStarted = true;
        } catch (Exception e) {
            serviceStarted = false;
        }
        if (serviceStarted) {
            this.updateNotification();
        }

        // Keeps the screen on while the view is attached, and detach turns it off; this reads
        // activity, so setActivity should come before attach.
        AppSystemHelper.getInstance().setKeepScreenOn(activity, true);

        this.portPresetTitle = this.findViewById(R.id.transfer_state_view_port_preset_name_title);
        this.portPresetName = this.findViewById(R.id.transfer_state_view_port_preset_name);
        this.landPresetTitle = this.findViewById(R.id.transfer_state_view_land_preset_name_title);
        this.landPresetName = this.findViewById(R.id.transfer_state_view_land_preset_name);

        // Both headers read as the send-setting label, " : ", then the preset name. The name is
        // read from AppSettings only here, at attach time.
        String title = this.getString(R.string.str_common_send_setting) + " : ";
        this.portPresetTitle.setText(title);
        this.landPresetTitle.setText(title);

        String presetName = AppSettings.INSTANCE.getFtpPresetName();
        this.portPresetName.setText(presetName);
        this.landPresetName.setText(presetName);
    }

    /**
     * Strings come from the application instance; the adapter's constructor and the notification
     * thread also resolve their text through this method.
     */
    public final String getString(int id) {
        return CCApp.getInstance().getString(id);
    }

    /**
     * Resets the monitor's serviceRunning flag, adds the manager to the controller's listeners and
     * makes this view the manager's listener, so onTransferFinished is reached.
     */
    public final void attachListeners() {
        ServiceMonitor.getInstance().serviceRunning = false;

        ImageTransferManager manager = this.transferManager;
        TransferController.instance.listeners.add(manager);
        this.transferManager.listener = this;
    }

    /**
     * Posts an UpdateItemTask carrying the new state and progress to the UI thread. It does
     * nothing once detached, and otherwise needs activity to be set.
     */
    public final void updateItem(final int state, TransferManager.TransferRequest info, final int progress) {
        CameraCodeNames.getTransferStateName(state);

        if (this.detached)
            return;

        this.activity.runOnUiThread(
                new UpdateItemTask(this, state, info, progress));

    }

    /**
     * Shows either the portrait or the landscape group and header and hides the other pair; any
     * other orientation value leaves visibility unchanged.
     */
    public final void updateOrientationLayout(int orientation) {
        Group group1 = findViewById(R.id.transfer_state_view_port_state_group);
        View header1 = findViewById(R.id.transfer_state_view_port_state_area);
        Group group2 = findViewById(R.id.transfer_state_view_land_state_group);
        View header2 = findViewById(R.id.transfer_state_view_land_state_area);

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                group1.setVisibility(View.GONE);
                header1.setVisibility(View.GONE);
                group2.setVisibility(View.VISIBLE);
                header2.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                group1.setVisibility(View.VISIBLE);
                header1.setVisibility(View.VISIBLE);
                group2.setVisibility(View.GONE);
                header2.setVisibility(View.GONE);
                break;
        }
    }

    public void onCloseClicked() {
        // While the screen is locked, only the locked message is shown and nothing is cancelled.
        if (this.lockingArea.getVisibility() == View.VISIBLE) {
            String message = this.getString(R.string.str_transfer_screen_lock_locked);
            this.activity.runOnUiThread(new ShowToastRunnable(this, message));
            return;
        }

        int count = 0;
        int transfer = 0;
        synchronized (this.itemsLock) {
            for (int i = 0; i < this.allItems.size(); i++) {
                TransferItem item = this.allItems.get(i);
                // Items still in progress, plus failed sends, need a confirmation
                switch (app.lookup.ErrorCodes.ordinal(item.state)) {
                    // Ordinals 1 to 4 fall through into 7, so they raise both transfer and count,
                    // while 7 raises only count. Example: two rows at ordinal 2 and one at 7 give
                    // transfer 2 and count 3.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        transfer++;
                    case 7:
                        count++;
                }
            }
        }

        // With no row at ordinals 1 to 4 or 7, the view cancels at once without asking.
        if (count <= 0) {
            this.cancelTransfer();
            return;
        }

        String message = this.getString(R.string.str_transfer_msg_send_abort_check);
        // True when at least one row is at ordinals 1 to 4; the cancel is logged to Analytics only
        // then.
        boolean noTransfer = transfer >= 1;
        CommonDialog.ConfirmCallback callback = new CommonDialog.ConfirmCallback() {
            @Override
            public boolean onButtonClicked(CommonDialog.ButtonResult result) {
                if (result == CommonDialog.ButtonResult.OK) {
                    // On OK, the progress dialog is posted, the manager is flagged cancelled and
                    // CameraShutdownTask starts on a new thread; every button result returns true.
                    activity.runOnUiThread(new ProgressDialogTask(DownloadSendStateView.this));

                    ImageTransferManager manager = transferManager;
                    if (manager != null) {
                        manager.cancelled = true;
                    }
                    TransferHandler.ShutdownCallback task = new TransferHandler.ShutdownCallback(DownloadSendStateView.this);
                    new Thread(new CameraShutdownTask(task)).start();
                    if (noTransfer)
                        Analytics.instance.logEvent("mft_transfer_cancel");
                }
                return true;
            }
            @Override
            public void onShow2() {

            }
            @Override
            public boolean onDismiss2(CommonDialog.ButtonResult i) {
                return true;
            }
        };
        // The confirmation is shown from the UI thread through ShowDialogTask.
        this.activity.runOnUiThread(new ShowDialogTask(this, message, callback));
    }

    /**
     * Handles the close and retry buttons; clicks from any other view id are ignored.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.download_send_state_view_close_image_btn) {
                onCloseClicked();
                return;
            }

            if (view.getId() != R.id.transfer_base_state_view_transfer_error_retry_btn) {
                return;
            }

            // Collects rows whose raw state is 8 and inserts each at index 0, so they are queued
            // in reverse list order: rows A, B, C become C, B, A.
            ArrayList<TransferItem> taskList = new ArrayList<>();
            synchronized (DownloadSendStateView.this.itemsLock) {
                for (int i = 0; i < DownloadSendStateView.this.allItems.size(); i++) {
                    TransferItem item = DownloadSendStateView.this.allItems.get(i);
                    if (item.state == 8) {
                        taskList.add(0, item);
                    }
                }
            }
            // WavIdCache is finalized even when there is nothing to retry.
            WavIdCache.getInstance().finalize();

            if (taskList.isEmpty()) {
                return;
            }
            // Each failed row is queued again and shown at state 4 with 0%; Analytics.retry is set
            // only when at least one row was queued.
            for (TransferItem item : taskList) {
                String path = item.path;
                int size = item.mSize;
                String name = item.fileName;
                DownloadSendStateView.this.transferManager.enqueueRequest(
                        path, name, size, "", Boolean.FALSE);
                DownloadSendStateView.this.updateItem(4, new TransferManager.TransferRequest(path), 0);
            }
            Analytics.instance.retry = true;
        }
    };

    /**
     * Under itemsLock, rebuilds errorItems, enables retry only when there are errors, and refills
     * the adapter from the list the filter selects. The empty text shows only for the error filter
     * with no errors. It touches views, so it must run on the UI thread.
     */
    public static void refreshList(DownloadSendStateView ds) {
        synchronized (ds.itemsLock) {
            ds.errorItems = ds.getErrorItems();
            ds.retryButton.setEnabled(ds.errorItems.size() != 0);

            if (ds.filterGroup.getCheckedRadioButtonId() == R.id.download_filter_all) {
                ds.adapter.clear();
                ds.adapter.addAll(ds.allItems);
                ds.emptyText.setVisibility(View.GONE);
            } else {
                ds.adapter.clear();
                ds.adapter.addAll(ds.errorItems);
                if (ds.errorItems.size() == 0)
                    ds.emptyText.setVisibility(View.VISIBLE);
                else
                    ds.emptyText.setVisibility(View.GONE);
            }
            ds.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list of the rows whose state equals 8, in allItems order. refreshList calls it
     * while already holding itemsLock, which works because Java monitors are reentrant.
     */
    public final ArrayList<TransferItem> getErrorItems() {
        ArrayList<TransferItem> errorItems = new ArrayList<>();
        synchronized (this.itemsLock) {
            for (int i = 0; i < this.allItems.size(); i++) {
                TransferItem item = this.allItems.get(i);
                if (item.state == 8) {
                    errorItems.add(item);
                }
            }
        }
        return errorItems;
    }

    /**
     * Fades the lock toast in over 1 s, and setFillAfter keeps it opaque. The fade-out, with a 3.5
     * s start offset and 1 s duration, goes to ShowAnimationListener, and
     * HideSecondaryAnimationListener receives its events.
     */
    public static void showToast(DownloadSendStateView ds, String message) {
        ds.lockToastText.setText(message);
        ds.lockToastText.setVisibility(View.VISIBLE);

        AlphaAnimation animation1 = new AlphaAnimation(1f, 0f);
        animation1.setDuration(1000);
        animation1.setStartOffset(3500);
        animation1.setAnimationListener(new HideSecondaryAnimationListener(ds));

        AlphaAnimation animation2 = new AlphaAnimation(0f, 1f);
        animation2.setDuration(1000);
        animation2.setFillAfter(true);
        animation2.setAnimationListener(new ShowAnimationListener(ds, animation1));
        ds.lockToastText.startAnimation(animation2);
    }

    @Override
    public void onEvent(CoreEvent.EventType eventType, Object obj, final CoreEvent coreEvent) {
        // Only an event whose type ordinal is 2 is handled. Each affected row gets result -1 and
        // the same error code that markStopped sets.
        if (app.lookup.ErrorCodes.ordinal(coreEvent.type) == 2) {
            // Items still waiting for or in the middle of a receive are marked as failed
            for (int i = 0; i < this.allItems.size(); i++) {
                TransferItem item = this.allItems.get(i);
                if (item.state == 2 || item.state == 3) {
                    item.setState(7);
                    if (item.result != null) {
                        item.result.result = -1;
                        item.result.errorCode = 268435711;
                    }
                }
            }
            // The notification and list are refreshed only while an activity is attached, but the
            // state changes above apply either way.
            Activity activity = this.activity;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateNotification();
                        refreshList(DownloadSendStateView.this);
                    }
                });
            }
        }
    }

    @Override
    public void onTransferFinished(TransferManager.TransferRequest info) {
        // A zero result moves the row to state 4 at 50%; any other result moves it to state 7 at
        // 0%.
        if (info.result == 0) {
            updateItem(4, info, 50);
        } else {
            updateItem(7, info, 0);
        }
    }

    /**
     * Builds a row at state 2 under the id that sendFile gave its task and passes it to
     * PrependItemTask on the UI thread; with no activity, no row is made.
     */
    public final void addItem(CameraItem item, String id) {
        if (this.activity == null)
            return;
        TransferItem info = new TransferItem(item, id);
        info.setState(2);
        this.activity.runOnUiThread(new PrependItemTask(this, info));
    }

    /**
     * Renders each TransferItem into a cell, with the state texts and icon ids resolved once in
     * the constructor.
     */
    public final class SendListAdapter extends ArrayAdapter<TransferItem> {
        public int cellLayout = R.layout.transfer_base_state_list_cell;
        public String receiveWaitText;
        public String receivingText;
        public String receivingErrorText;

        public String sendWaitText;
        public String sendingText;
        public String sendingErrorText;
        public String sendEndText;
        public int downloadedIcon;
        public int failIcon;
        public int errorIcon;

        public SendListAdapter(Context context) {
            // The list view id fills ArrayAdapter's resource slot, but getView below never calls
            // the base version and inflates cellLayout itself.
            super(context, R.id.download_send_list_view);

            Context context2 = getContext();
            ContextCompat.getColor(context2, R.color.background_orange_dark);
            ContextCompat.getColor(getContext(), R.color.frame_gray);

            this.receiveWaitText = getString(R.string.str_transfer_common_receive_wait);
            this.receivingText = getString(R.string.str_transfer_common_receiving);
            this.receivingErrorText = getString(R.string.str_transfer_common_receiving_error);

            this.sendWaitText = getString(R.string.str_transfer_common_send_wait);
            this.sendingText = getString(R.string.str_transfer_common_sending);
            this.sendingErrorText = getString(R.string.str_transfer_common_sending_error);
            this.sendEndText = getString(R.string.str_network_log_status_send_end);

            this.downloadedIcon = R.drawable.download_image_downloaded;
            this.failIcon = R.drawable.download_image_fail;
            this.errorIcon = R.drawable.download_image_error;
        }

        /**
         * Looks up the cell's children once and stores the holder as the view tag, which getView
         * checks to recognise a reusable cell.
         */
        public static ViewHolder createHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.thumbnail = view.findViewById(R.id.download_send_cell_img);
            holder.nameText = view.findViewById(R.id.download_send_cell_img_name_text);
            holder.dateText = view.findViewById(R.id.download_send_cell_create_date_text);
            holder.stateIcon = view.findViewById(R.id.download_send_state_img_view);
            holder.progressDownload = view.findViewById(R.id.transfer_state_list_cell_progress_dl);
            holder.progressTransfer = view.findViewById(R.id.transfer_state_list_cell_progress_trans);
            holder.stateText = view.findViewById(R.id.transfer_state_list_cell_state_text);
            holder.percentText = view.findViewById(R.id.download_send_state_text_view);
            view.setTag(holder);
            return holder;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            TransferItem item = getItem(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(this.cellLayout, parent, false);
                viewHolder = createHolder(convertView);
            } else {
                // A recycled view whose tag is not a ViewHolder is inflated again instead of
                // reused.
                if (convertView.getTag().getClass() != ViewHolder.class) {
                    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(this.cellLayout, parent, false);
                    viewHolder = createHolder(convertView);
                } else {
                    viewHolder = (ViewHolder)convertView.getTag();
                }
            }

            viewHolder.nameText.setText(item.fileName);
            viewHolder.nameText.setVisibility(VISIBLE);
            // Types 4 and 5 get fixed icons. Other types use the source's thumbnail from
            // ImageManager, with a placeholder when there is no source or the thumbnail lookup
            // returns null.
            if (item.type == 4) {
                viewHolder.thumbnail.setImageResource(R.drawable.image_property_record_camera);
            } else if (item.type == 5) {
                viewHolder.thumbnail.setImageResource(R.drawable.image_property_record_smartphone);
            } else {
                Bitmap thumb = null;
                if (item.source != null) {
                    thumb = ImageManager.instance.getThumbnail(item.source);
                }

                if (thumb == null) {
                    viewHolder.thumbnail.setImageResource(R.drawable.image_dummy_thumb);
                } else {
                    viewHolder.thumbnail.setImageBitmap(thumb);
                }
            }

            // Formats the start time in UTC: the medium date in the default locale, then 24-hour
            // HH:mm:ss. A row built by addDownloadedItem on a UTC+9 device for 05:00 UTC shows
            // 14:00:00.
            if (item.startTime != null) {
                TextView textView = viewHolder.dateText;
                Calendar calender = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calender.setTimeInMillis(item.startTime.getTime());
                DateFormat formatDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
                formatDate.setTimeZone(calender.getTimeZone());
                String date = formatDate.format(calender.getTime());
                SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
                formatTime.setTimeZone(calender.getTimeZone());
                String time = formatTime.format(calender.getTime());
                textView.setText(date + " " + time);
                viewHolder.dateText.setVisibility(VISIBLE);
            } else {
                viewHolder.dateText.setVisibility(GONE);
            }

            CameraCodeNames.getTransferStateName(item.state);

            // The state ordinal picks the cell's look: 1 receive wait, 2 receiving (blinking
            // download bar), 3 send wait, 4 sending (blinking transfer bar), 5 done, 6 receive
            // error, 7 send error. Any other ordinal hides the icon and percent and does not set
            // the state text.
            switch (app.lookup.ErrorCodes.ordinal(item.state)) {
                case 1: {
                    viewHolder.stateIcon.setVisibility(INVISIBLE);
                    viewHolder.stateText.setText(this.receiveWaitText);

                    viewHolder.progressDownload.setBackgroundColor(Color.rgb(60, 60, 60));
                    viewHolder.progressTransfer.setBackgroundColor(Color.rgb(60, 60, 60));
                    viewHolder.progressDownload.clearAnimation();
                    viewHolder.progressTransfer.clearAnimation();

                    convertView.setBackgroundColor(Color.rgb(30, 30, 30));

                    viewHolder.percentText.setVisibility(VISIBLE);
                    viewHolder.percentText.setText("0%");

                    // Only ordinals 1 and 2 check the camera connection; if it is gone,
                    // markStopped turns the row into a send error.
                    this.markStopped(item, position, convertView, parent);
                    break;

                } case 2: {
                    viewHolder.stateIcon.setVisibility(INVISIBLE);
                    viewHolder.stateText.setText(this.receivingText);

                    viewHolder.progressDownload.setBackgroundColor(Color.rgb(245, 107, 0));
                    viewHolder.progressTransfer.setBackgroundColor(Color.rgb(60, 60, 60));
                    // The blink starts only when no animation is running, so rebinding the cell
                    // does not restart it on every refresh.
                    if (viewHolder.progressDownload.getAnimation() == null)
                        viewHolder.progressDownload.startAnimation(
                                AnimationUtils.loadAnimation(getContext(), R.anim.mft_blink));
                    viewHolder.progressTransfer.clearAnimation();

                    convertView.setBackgroundColor(Color.rgb(30, 30, 30));

                    viewHolder.percentText.setVisibility(VISIBLE);
                    viewHolder.percentText.setText(Integer.toString(item.progress) + "%");

                    this.markStopped(item, position, convertView, parent);
                    break;

                } case 3: {
                    viewHolder.stateIcon.setVisibility(INVISIBLE);
                    viewHolder.stateText.setText(this.sendWaitText);

                    viewHolder.progressDownload.setBackgroundColor(Color.rgb(245, 107, 0));
                    viewHolder.progressTransfer.setBackgroundColor(Color.rgb(60, 60, 60));
                    viewHolder.progressDownload.clearAnimation();
                    viewHolder.progressTransfer.clearAnimation();

                    convertView.setBackgroundColor(Color.rgb(30, 30, 30));

                    viewHolder.percentText.setVisibility(VISIBLE);
                    viewHolder.percentText.setText(Integer.toString(item.progress) + "%");
                    break;

                } case 4: {
                    viewHolder.stateIcon.setVisibility(INVISIBLE);
                    viewHolder.stateText.setText(this.sendingText);

                    viewHolder.progressDownload.setBackgroundColor(Color.rgb(245, 107, 0));
                    viewHolder.progressTransfer.setBackgroundColor(Color.rgb(245, 107, 0));
                    viewHolder.progressDownload.clearAnimation();
                    if (viewHolder.progressTransfer.getAnimation() == null)
                        viewHolder.progressTransfer.startAnimation(
                                AnimationUtils.loadAnimation(getContext(), R.anim.mft_blink));

                    convertView.setBackgroundColor(Color.rgb(30, 30, 30));

                    viewHolder.percentText.setVisibility(VISIBLE);
                    viewHolder.percentText.setText(Integer.toString(item.progress) + "%");
                    break;

                } case 5: {
                    viewHolder.stateIcon.setVisibility(VISIBLE);
                    viewHolder.stateIcon.setImageResource(this.downloadedIcon);
                    viewHolder.stateText.setText(this.sendEndText);

                    viewHolder.progressDownload.setBackgroundColor(Color.rgb(102, 153, 102));
                    viewHolder.progressTransfer.setBackgroundColor(Color.rgb(102, 153, 102));
                    viewHolder.progressDownload.clearAnimation();
                    viewHolder.progressTransfer.clearAnimation();

                    convertView.setBackgroundColor(Color.rgb(30, 30, 30));

                    viewHolder.percentText.setVisibility(GONE);
                    break;

                } case 6: {
                    viewHolder.stateIcon.setVisibility(VISIBLE);
                    viewHolder.stateIcon.setImageResource(this.errorIcon);
                    viewHolder.stateText.setText(this.receivingErrorText);

                    viewHolder.progressDownload.setBackgroundColor(Color.rgb(231, 43, 59));
                    viewHolder.progressTransfer.setBackgroundColor(Color.rgb(60, 60, 60));
                    viewHolder.progressDownload.clearAnimation();
                    viewHolder.progressTransfer.clearAnimation();

                    convertView.setBackgroundColor(Color.rgb(70, 33, 36));

                    viewHolder.percentText.setVisibility(GONE);
                    break;

                } case 7: {
                    viewHolder.stateIcon.setVisibility(VISIBLE);
                    viewHolder.stateIcon.setImageResource(this.failIcon);
                    viewHolder.stateText.setText(this.sendingErrorText);

                    viewHolder.progressDownload.setBackgroundColor(Color.rgb(252, 238, 34));
                    viewHolder.progressTransfer.setBackgroundColor(Color.rgb(252, 238, 34));
                    viewHolder.progressDownload.clearAnimation();
                    viewHolder.progressTransfer.clearAnimation();

                    convertView.setBackgroundColor(Color.rgb(74, 72, 31));

                    viewHolder.percentText.setVisibility(GONE);
                    break;

                } default: {
                    viewHolder.stateIcon.setVisibility(INVISIBLE);

                    viewHolder.progressDownload.clearAnimation();
                    viewHolder.progressTransfer.clearAnimation();

                    convertView.setBackgroundColor(Color.rgb(30, 30, 30));

                    viewHolder.percentText.setVisibility(GONE);
                    break;

                }
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            TransferItem item = this.getItem(position);
            // A row can be clicked only if it has a result object with a non-zero result.
            return item.result != null && item.result.result != 0;
        }

        // Marks a receiving item as failed once the camera is no longer connected
        public final void markStopped(TransferItem item, int position, View convertView, ViewGroup parent) {
            // Does nothing while a camera is connected or once the row is at state 7. Otherwise it
            // sets state 7, writes the result, refreshes the notification and rebinds the same
            // cell; the rebind's own call comes back here and stops at the state check.
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                return;
            }
            if (item.state == 7) {
                return;
            }
            item.setState(7);
            if (item.result != null) {
                item.result.result = -1;
                item.result.errorCode = 268435711;
            }
            updateNotification();
            this.getView(position, convertView, parent);
        }

        public static final class ViewHolder {
            public ImageView thumbnail;
            public TextView nameText;
            public TextView dateText;
            public ImageView stateIcon;

            public View progressDownload;
            public View progressTransfer;
            public TextView stateText;
            public TextView percentText;
        }

    }

    /**
     * Creates a random id that both the TransferTask and the row receive. It replaces a null or
     * shut-down executor, submits the task, adds the row and always returns TRUE.
     */
    public Boolean sendFile(CameraItem source, Boolean delete) {
        final String id = UUID.randomUUID().toString();

        ImageTransferManager manager = this.transferManager;
        ExecutorService executor = manager.taskExecutor;
        // A null or shut down executor is replaced. After a cancel shuts it down, the next send
        // gets a fresh one.
        if (executor == null || executor.isShutdown()) {
            // A single-thread executor runs the submitted sends one at a time, in submission
            // order.
            manager.taskExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        manager.taskExecutor.submit(manager.new TransferTask(id, source, delete));
        this.addItem(source, id);
        return Boolean.TRUE;
    }

    public final void addDownloadedItem(MelvaDorManager.MelvaDorFile info) {
        final String id = UUID.randomUUID().toString();

        // Queued before the activity check, so the transfer is enqueued even when no row can be
        // shown.
        this.transferManager.enqueueRequest(id, info.fileName, info.groupId, info.path, Boolean.TRUE);

        if (this.activity == null)
            return;

        // The row date is the creation time plus the default zone's raw offset, without daylight
        // saving; getView formats it in UTC, so it shows local time.
        TransferItem item = new TransferItem(
                id, info.groupId, info.fileName, new Date(info.createdDate.getTime() + TimeZone.getDefault().getRawOffset()));
        item.setState(2);
        this.activity.runOnUiThread(new PrependItemRetryTask(this, item));
    }

    /** Back in the foreground: the list and the notification are brought up to date. */
    public final class AppLifeStateListener implements BroadcastNotifier.NotifyListener {
        @Override
        public void onNotify(String notifyName, java.io.Serializable obj) {
            // Compares by identity with the FOREGROUND value and ignores it while no activity is
            // set.
            if (obj == CCApp.AppStatus.FOREGROUND && activity != null) {
                refreshList(DownloadSendStateView.this);
                updateNotification();
            }
        }
    }

    /**
     * Returns unless CCService is among the running services. Otherwise it counts states on a new
     * thread, posts the counts to the screen and updates notification 2 when its text changes.
     */
    public final void updateNotification() {
        Context context = getContext();

        int serviceRunning = 0;
        ActivityManager activityMgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : activityMgr.getRunningServices(Integer.MAX_VALUE)) {
            if (CCService.class.getName().equals(serviceInfo.service.getClassName())) {
                serviceRunning = 1;
            }
        }

        if (serviceRunning == 0)
            return;

        Thread notifyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Counting works on a copy of allItems taken when the thread starts.
                ArrayList<TransferItem> tmpList = new ArrayList<>(DownloadSendStateView.this.allItems);
                int totalCount = tmpList.size();
                int waitCount = 0;
                int doneCount = 0;
                int errorCount = 0;
                int sc = 0;
                int actCount = 0;
                int ec = 0;

                for (int i = 0; i < tmpList.size(); i++) {
                    TransferItem item = tmpList.get(i);
                    // Ordinal 1 counts as waiting and active, 2 to 4 as active and sc, 5 as done,
                    // 6 as ec and 7 as errorCount. Example: ordinals 1, 4, 5 and 7 give wait 1,
                    // active 2, sc 1, done 1 and error 1.
                    switch (app.lookup.ErrorCodes.ordinal(item.state)) {
                        case 1:
                            waitCount++;
                            actCount++;
                            break;
                        case 2:
                        case 3:
                        case 4:
                            actCount++;
                            sc++;
                            break;
                        case 5:
                            doneCount++;
                            break;
                        case 6:
                            ec++;
                            break;
                        case 7:
                            errorCount++;
                            break;
                        default:
                            break;
                    }
                }
                // True when every active row is waiting and none is done; an empty list gives 0 ==
                // 0, so it shows the transfer message.
                final boolean waitOnly = (waitCount == actCount && doneCount == 0);
                Activity activity = DownloadSendStateView.this.activity;
                if (activity != null) {
                    activity.runOnUiThread(new UpdateCountsTask(DownloadSendStateView.this,
                            doneCount, errorCount, ec, totalCount, sc));
                }

                ServiceMonitor monitor = ServiceMonitor.getInstance();
                Context context = DownloadSendStateView.this.getContext();
                DownloadSendStateView view = DownloadSendStateView.this;
                int errorTotal = ec + errorCount;
                String message;
                // Example: active 2 with errorTotal 1 picks the transfer-error text, and active 0
                // with errorTotal 0 picks the end text.
                if (waitOnly) {
                    message = view.getString(R.string.str_service_msg_transfer);
                } else if (actCount == 0) {
                    if (errorTotal == 0) {
                        message = view.getString(R.string.str_service_msg_end);
                    } else {
                        message = view.getString(R.string.str_service_msg_end_error);
                    }
                } else {
                    if (errorTotal == 0) {
                        message = view.getString(R.string.str_service_msg_transfer);
                    } else {
                        message = view.getString(R.string.str_service_msg_transfer_error);
                    }
                }

                // Posts only when the text changes; detach resets lastMessage, so the next session
                // posts again.
                if (!monitor.lastMessage.equals(message)) {
                    if (monitor.notificationManager == null) {
                        monitor.notificationManager =
                                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    NotificationCompat.Builder builder = monitor.serviceStatus;
                    if (builder != null) {
                        // The builder's extras carry the notification kind. Only the transfer kind
                        // leads to a post, and lastMessage changes only then, so a skipped message
                        // is tried again on the next call.
                        String channel = builder.getExtras().getString("KEY_SERVICE_NOFIF");
                        // Only the transfer service notification is updated
                        if (channel != null && channel.equals("NOTIFY_SERVICE_TRANFER")) {
                            NotificationCompat.Builder notification = monitor.serviceStatus;
                            notification.setContentText(message);
                            monitor.lastMessage = message;
                            monitor.notificationManager.notify(2, monitor.serviceStatus.build());
                        }
                    }
                }
            }
        });
        // The thread is not joined, so the counts and notification update after this method has
        // returned.
        notifyThread.start();
    }
}
