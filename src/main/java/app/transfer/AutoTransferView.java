/*
 * Screen for automatic transfer. It starts in a prepare layout, and on the first camera event with
 * ordinal 38 it switches to a state layout and sends new JPEG items from the camera's active
 * volume. A lock mode covers the screen with a locking area that is shown and hidden by long
 * presses, while taps only flash a fading hint toast. Closing is refused while locked in the
 * prepare layout. The busy flag makes onEvent drop camera events while the server setting screen
 * is open, and cancelTransfer logs analytics counts before tearing down.
 */
package app.transfer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import analytics.Analytics;
import app.dialog2.AppSettings;
import app.ftp.FtpPresetStore;
import app.ftp.FtpSettings;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;

import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class AutoTransferView extends DownloadSendStateView {
    public ConstraintLayout prepareView;
    /**
     * While true, onEvent ignores every event. It is set when the server setting screen opens and
     * cleared by ConnectStatusListener or by ShowErrorRunnable's dialog.
     */
    public boolean busy = false;
    public ConstraintLayout stateView = null;
    /**
     * Created lazily by ShowProgressRunnable, which builds and shows a dialog only while this is
     * still null.
     */
    public Dialog progressDialog = null;
    public ImageButton lockButton2 = null;
    public LinearLayout lockingArea2 = null;
    public FrameLayout lockingTopBar2 = null;
    public TextView lockToast = null;
    public final FtpPresetStore presetHelper = new FtpPresetStore();
    /**
     * Snapshot of the current preset, taken just before the server setting screen is started.
     */
    public FtpSettings presetSelection = null;

    public AutoTransferView(CCTopActivity activity) {
        super(activity);
        // The image manager is initialized here and released in cancelTransfer, so those two calls
        // bracket the view's working life.
        ImageManager.instance.initialize(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.shoot_auto_transfer_view, this);
    }

    /**
     * The fade-in takes 1 s and holds full opacity afterward. Its listener is handed the fade-out,
     * which waits 3.5 s once started and then runs for 1 s. lockToast is null until bindViews
     * runs, so this must be called after binding.
     */
    public static void showLockToast(AutoTransferView autoTransferView, String str) {
        autoTransferView.lockToast.setText(str);
        autoTransferView.lockToast.setVisibility(View.VISIBLE);
        AlphaAnimation objDisappear = new AlphaAnimation(1.0f, 0.0f);
        objDisappear.setDuration(1000L);
        objDisappear.setStartOffset(3500L);
        objDisappear.setAnimationListener(new LockToastFadeOutListener(autoTransferView));
        AlphaAnimation objAppear = new AlphaAnimation(0.0f, 1.0f);
        objAppear.setDuration(1000L);
        objAppear.setFillAfter(true);
        objAppear.setAnimationListener(new LockToastFadeInListener(autoTransferView, objDisappear));
        autoTransferView.lockToast.startAnimation(objAppear);
    }

    @Override
    public final void cancelTransfer() {
        Analytics analytics = Analytics.instance;
        ArrayAdapter adapter = this.adapter;
        // Analytics work runs only when enabled. Adapter items whose state ordinal is 5 are added
        // to autoTransCount, which is logged with the retry flag, and then both are reset so the
        // next session starts from zero.
        if (analytics.enabled) {
            for (int i = 0; i < adapter.getCount(); i++) {
                TransferItem item = (TransferItem) adapter.getItem(i);
                if (item != null && app.lookup.ErrorCodes.ordinal(item.state) == 5) {
                    analytics.autoTransCount++;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("retry", analytics.retry ? "RETRY" : "NOT_RETRY");
            bundle.putLong("autotrans_num", analytics.autoTransCount);
            analytics.logger.logEvent(bundle, "mft_transfer_autotrans");
            analytics.retry = false;
            analytics.autoTransCount = 0;
            Bundle bundle2 = new Bundle();
            // A second event records the name of the currently selected transfer protocol.
            bundle2.putString("protocol", AppSettings.INSTANCE.getTransferProtocol().toString());
            analytics.logger.logEvent(bundle2, "mft_setting_server_type");
        }
        super.cancelTransfer();
        // The image release and the EventBus unsubscribe follow the base cancel.
        ImageManager.instance.release();
        EventBus.instance.unsubscribe(this);
    }

    @Override
    public final void bindViews() {
        // Base views are bound first. The lock views, toast and the prepare and state layouts
        // bound here must be set before onEvent or onCloseClicked reads them.
        super.bindViews();
        ImageButton backButton = (ImageButton) findViewById(R.id.shoot_auto_transfer_prepare_back_image_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                AutoTransferView.this.cancelTransfer();
            }
        });
        // A tap on the lock button only shows the lock hint; a long press shows the locking area
        // that covers the screen.
        this.lockButton2 = (ImageButton) findViewById(R.id.shoot_auto_transfer_lock_image_btn);
        this.lockButton2.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                showLockToast(AutoTransferView.this, AutoTransferView.this.getString(R.string.str_transfer_screen_lock_msg_lock_on));
            }
        });
        this.lockButton2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override // android.view.View.OnLongClickListener
            public final boolean onLongClick(View view) {
                // lockingArea2 is assigned a few lines below, which works because this listener
                // runs only on a later long press.
                AutoTransferView.this.lockingArea2.setVisibility(View.VISIBLE);
                return true;
            }
        });
        this.lockingArea2 = (LinearLayout) findViewById(R.id.shoot_auto_transfer_locking_area);
        this.lockingTopBar2 = (FrameLayout) findViewById(R.id.shoot_auto_transfer_locking_top_bar);
        this.lockingTopBar2.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                showLockToast(AutoTransferView.this, AutoTransferView.this.getString(R.string.str_transfer_screen_lock_msg_lock_off));
            }
        });
        // Unlocking needs a long press on the top bar; a tap only shows the hint.
        this.lockingTopBar2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override // android.view.View.OnLongClickListener
            public final boolean onLongClick(View view) {
                AutoTransferView.this.lockingArea2.setVisibility(View.GONE);
                return true;
            }
        });
        this.lockToast = (TextView) findViewById(R.id.shoot_auto_transfer_lock_toast);
        this.lockToast.setClickable(true);
        this.stateView = (ConstraintLayout) findViewById(R.id.shoot_auto_transfer_state_view);
        this.prepareView = (ConstraintLayout) findViewById(R.id.shoot_auto_transfer_prepare_view);
        LinearLayout serverSettingArea = (LinearLayout) findViewById(R.id.shoot_auto_transfer_prepare_server_setting_area);
        serverSettingArea.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                // If the activity is not a CCTopActivity, the click does nothing and busy stays
                // unchanged.
                if (AutoTransferView.this.activity instanceof CCTopActivity) {
                    // busy is set before the setting screen starts, so camera events that arrive
                    // meanwhile are dropped. Request code 101 identifies this result for the
                    // activity.
                    AutoTransferView.this.busy = true;
                    AutoTransferView.this.presetSelection = FtpPresetStore.loadCurrentPreset();
                    CCTopActivity topActivity = (CCTopActivity) AutoTransferView.this.activity;
                    Intent intentSFTPSetting = new Intent(topActivity, CCAppSettingActivity.class);
                    intentSFTPSetting.putExtra("isTransferSettingScene", true);
                    topActivity.startActivityForResult(intentSFTPSetting, 101);
                }
            }
        });
        // The preset name is read once at bind time, so the label reflects the setting as it was
        // then.
        String name = AppSettings.INSTANCE.getFtpPresetName();
        TextView presetNameTextView = (TextView) findViewById(R.id.shoot_auto_transfer_prepare_preset_name);
        presetNameTextView.setText(name);
    }

    @Override // app.transfer.DownloadSendStateView
    public final void onCloseClicked() {
        // A visibility of 0 means VISIBLE. Closing is refused only when both the prepare layout
        // and the locking area are showing, and a locked message is posted to the UI thread
        // instead.
        if (this.prepareView.getVisibility() == 0 && this.lockingArea2.getVisibility() == 0) {
            String toast = getString(R.string.str_transfer_screen_lock_locked);
            this.activity.runOnUiThread(new ShowMessageRunnable(this, toast));
            return;
        }
        super.onCloseClicked();
    }

    @Override
    public final void onEvent(CoreEvent.EventType eventType, Object obj, CoreEvent coreEvent) {
        // Events are dropped entirely while busy, including the base class handling.
        if (!this.busy) {
            super.onEvent(eventType, obj, coreEvent);
            // For ordinal 38 the event data is a CameraItem. Only a JPEG item whose sortKey equals
            // the connected camera's active volume type is passed to sendFile, with false as the
            // second argument.
            if (app.lookup.ErrorCodes.ordinal(coreEvent.type) == 38) {
                CameraItem item = (CameraItem) coreEvent.data;
                if (item.format == CameraItem.ItemFormat.EOS_FORMAT_JPEG) {
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera != null && camera.connected && camera.findActiveVolume().type == item.sortKey) {
                        sendFile(item, false);
                    }
                }
                // The first such event swaps the prepare layout for the state layout and carries
                // the lock over. If the prepare locking area was visible, the base class's locking
                // area is shown as well.
                if (this.prepareView.getVisibility() == 0) {
                    if (this.lockingArea2.getVisibility() == 0 && this.lockingArea != null) {
                        this.lockingArea.setVisibility(View.VISIBLE);
                    }
                    this.prepareView.setVisibility(View.GONE);
                    this.stateView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
