package jp.co.fenrovex.ic.cameraconnect.top;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import activation.ActivationErrorView;
import app.camera.connect.CameraConnector;
import app.camera.connect.CameraStateListener;
import app.camera.connect.ConnectResultHandler;
import app.camera.connect.WifiConnector;
import app.dialog.AboutDialog;
import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;
import app.dialog2.AppSettings;
import app.dialog2.BroadcastNotifier;
import app.dialog2.CameraError;
import app.dialog2.CommonDialog;
import app.dialog2.IpInputDialog;
import app.exif.FilePicker;
import app.iptc.IptcSettingView;
import app.lookup.ErrorCodes;
import app.ralmeza.RalmeZaView;
import app.ralmeza.ShowProgressDialogRunnable;
import app.ralmeza.TransferStateView;
import app.system.AppSystemHelper;
import app.top.AppSettingButtonListener;
import app.top.CameraConnectionCallback;
import app.top.ExitButtonListener;
import app.top.HelpButtonListener;
import app.top.HideMenuClickListener;
import app.top.ManualButtonListener;
import app.top.PermissionButtonListener;
import app.top.RemoveIptcViewRunnable;
import app.top.RemoveRalmeZaViewRunnable;
import app.top.SettingsButtonListener;
import app.top.ShowErrorDialogRunnable;
import app.top.ShowNoNetworkDialogRunnable;
import app.top.ShowProcessingDialog;
import app.ftp.FtpPresetStore;
import app.ftp.SessionLauncher;
import app.transfer.AutoTransferView;
import app.transfer.ConnectStatusListener;
import app.transfer.ShowProgressRunnable;

import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.mft.R;

/**
 * Top screen (launcher). After the privacy agreement it runs the licence status request
 * (StartupSetup); only when that lets it through is the top view set up and shown. Overlays
 * (auto transfer, filter transfer, transfer state, IPTC settings) are added to cc_top_layout.
 * AppSceneManager matches this class by its simple name.
 */
public class CCTopActivity extends Activity {
    public boolean isPaused = false;
    public boolean inTransition = false;
    /** The camera held while the image screen runs in MFT mode, otherwise null. */
    public Object usbConnection = null;
    /** The camera connected over Wi-Fi, otherwise null. */
    public Object wirelessConnection = null;

    public CCTopConnectStateView connectionView;
    public Dialog processingDialog = null;
    public CommonDialog messageDialog = null;

    public AutoTransferView autoTransferView = null;
    public TransferStateView transferStateView = null;
    public RalmeZaView ralmeZaView = null;
    public IptcSettingView iptcSettingView = null;

    public ActivationErrorView activationErrorDialog = null;
    public CommonDialog ipAddressDialog = null;
    public IpInputDialog ipInputView = null;
    /** Hears WifiStateReceiver's Wi-Fi change while the screen monitors. */
    public final BroadcastNotifier connectionInfoReceiver = new BroadcastNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_activity);
        connectionView = (CCTopConnectStateView) findViewById(R.id.top_connect_state_view);

        // The privacy policy is agreed once; the licence check waits for it.
        SharedPreferences prefs = AppSettings.INSTANCE.prefs;
        if (prefs != null && prefs.getBoolean("APP_PRIVACY_POLICY_ALREADY_SHOWN", false)) {
            startSetup();
        } else {
            MessageId messageId = MessageId.MSG_ID_PRIVACY_POLICY_AGREEMENT_VIEW;
            if (MessageManager.getInstance().registerEntry(messageId, Priority.PRIORITY_VIEW, new PrivacyPolicyDialogTask(this))) {
                MessageManager.getInstance().enqueue(new DialogMessage(messageId), false, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onDestroy() {
        // Stops what startMonitoring started.
        if (CameraConnector.instance.context == this) {
            CameraConnector.instance.finalize();
        }
        connectionInfoReceiver.unregister();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 || requestCode == 3) {
            // The document picker's load (2) and save (3) for the IPTC settings view.
            FilePicker.OnResultListener listener = FilePicker.instance.listener;
            if (resultCode == RESULT_OK && listener != null) {
                listener.onResult(data);
            }
            return;
        }
        if (requestCode == 104) {
            // Back from the image screen.
            setMftMode(false);
        } else if (requestCode == 101 && autoTransferView != null) {
            // Back from the transfer settings: camera events are handled again, once a changed
            // preset has connected (ConnectStatusListener clears busy).
            AutoTransferView view = autoTransferView;
            if (FtpPresetStore.isSamePreset(view.presetSelection, FtpPresetStore.loadCurrentPreset())) {
                view.busy = false;
            } else {
                runOnUiThread(new ShowProgressRunnable(view, getString(R.string.str_top_check_connect_server)));
                SessionLauncher.INSTANCE.launch(new ConnectStatusListener(view));
            }
            view.presetSelection = null;
            ((TextView) view.findViewById(R.id.shoot_auto_transfer_prepare_preset_name)).setText(AppSettings.INSTANCE.getFtpPresetName());
        } else if (requestCode == 101 && ralmeZaView != null) {
            // Back from the transfer settings: a changed preset is connected again.
            RalmeZaView view = ralmeZaView;
            if (!FtpPresetStore.isSamePreset(view.transferTask, FtpPresetStore.loadCurrentPreset())) {
                runOnUiThread(new ShowProgressDialogRunnable(view, getString(R.string.str_top_check_connect_server)));
                SessionLauncher.INSTANCE.launch(error -> view.dismissDialog(error.code == CameraError.DEFAULT.code
                        ? null : () -> showConnectError(this, error)));
            }
            view.transferTask = null;
            ((TextView) view.findViewById(R.id.filter_transfer_prepare_preset_name)).setText(AppSettings.INSTANCE.getFtpPresetName());
        }
        updateViews();
    }

    public void onPrivacyPolicyAgreed() {
        startSetup();
    }

    /**
     * Shows the processing dialog and sends the licence status request; StartupSetup goes on from
     * its response.
     */
    public final void startSetup() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            runOnUiThread(new ShowNoNetworkDialogRunnable(getString(R.string.str_top_fail_connect_network_setting), null, this));
            return;
        }
        runOnUiThread(new ShowProcessingDialog(this, this, getString(R.string.str_top_check_connect_server)));
        new StartupSetup(this).execute();
    }

    /**
     * Joins the panel and the buttons to their listeners.
     */
    public void initTopView() {
        connectionView.setTopConnectStateCallback(new ConnectStateHandler(this));
        findViewById(R.id.top_image_btn).setOnClickListener(v -> new TopConnectAction(this).runConnectCheck());
        findViewById(R.id.top_auto_transfer_btn).setOnClickListener(v -> new CameraViewLauncher(this).runConnectCheck());
        findViewById(R.id.top_filter_transfer_btn).setOnClickListener(v -> new RalmeZaLauncher(this).runConnectCheck());
        findViewById(R.id.top_iptc_setting_btn).setOnClickListener(new SettingsButtonListener(this));
        findViewById(R.id.top_menu_btn).setOnClickListener(v -> setMenuVisibility(View.VISIBLE));
        findViewById(R.id.top_menu_overlay).setOnClickListener(new HideMenuClickListener(this));
        findViewById(R.id.top_side_menu).setOnTouchListener(new TouchConsumer());
        findViewById(R.id.top_app_setting_btn).setOnClickListener(new AppSettingButtonListener(this));
        findViewById(R.id.top_manual_btn).setOnClickListener(new ManualButtonListener(this));
        findViewById(R.id.top_help_btn).setOnClickListener(new HelpButtonListener(this));
        findViewById(R.id.top_permission_btn).setOnClickListener(new PermissionButtonListener(this));
        findViewById(R.id.top_exit_btn).setOnClickListener(new ExitButtonListener(this));
    }

    public void refreshTopView() {
        updateViews();
    }

    /**
     * Starts the connection history, the USB attach handling and the Wi-Fi state watch; a Wi-Fi
     * change refreshes the panel and is told in its toast line.
     */
    public void startMonitoring() {
        if (CameraConnector.instance.context == null) {
            CameraConnector.instance.start(this);
        }
        connectionInfoReceiver.register("CC_NOTIFY_CONNECTION_INFO", this, (name, obj) -> {
            updateConnectState();
            TextView toast = (TextView) connectionView.findViewById(R.id.top_connect_toast);
            toast.setText((String) obj);
            toast.setVisibility(View.VISIBLE);
        });
    }

    public void updateViews() {
        updateConnectState();
    }

    public void updateConnectState() {
        EOSCamera camera = EOSCore.instance.camera;
        boolean wireless = camera != null && camera.connected && (camera.usbId == null || camera.usbId.equals(""));
        wirelessConnection = wireless ? camera : null;
        CCTopConnectStateView.refreshState(connectionView);
    }

    /**
     * Shows the panel as connecting or not, then refreshes it.
     */
    public void updateConnectionUi(boolean connecting) {
        connectionView.connecting = connecting;
        updateConnectState();
    }

    public void setMftMode(boolean mftMode) {
        usbConnection = mftMode ? EOSCore.instance.camera : null;
    }

    public void setMenuVisibility(int visibility) {
        findViewById(R.id.top_side_menu).setVisibility(visibility);
        findViewById(R.id.top_menu_overlay).setVisibility(visibility);
    }

    /**
     * Closes the overlays. The IPTC and filter views go at once; a transfer view may first ask,
     * so true means none is left open.
     */
    public boolean closeSubViews() {
        if (iptcSettingView != null) {
            new RemoveIptcViewRunnable(this).run();
        }
        if (ralmeZaView != null) {
            new RemoveRalmeZaViewRunnable(this).run();
            ImageManager.instance.sortLocked = Boolean.FALSE;
        }
        if (autoTransferView != null) {
            autoTransferView.onCloseClicked();
        }
        if (transferStateView != null) {
            transferStateView.onCloseClicked();
        }
        return autoTransferView == null && transferStateView == null;
    }

    public boolean canOpenView() {
        MessageManager.getInstance();
        return !isPaused && !inTransition && !MessageManager.isQueueNotEmpty();
    }

    /**
     * Same guard as canOpenView; without a connected camera it also says so.
     */
    public boolean canOperate() {
        if (!canOpenView()) {
            return false;
        }
        if (!isCameraConnected()) {
            showMessage(R.string.str_connect_state_no_connected_camera);
        }
        return true;
    }

    public void showMessage(int resId) {
        showMessage(getString(resId), null);
    }

    public void showMessage(String text, CommonDialog.ResultCallback callback) {
        runOnUiThread(new ShowErrorDialogRunnable(text, callback, this));
    }

    public void showProcessing(String text) {
        runOnUiThread(new ShowProcessingDialog(this, this, text));
    }

    /**
     * Waits on a thread until the camera unlocks (or is gone), then closes the processing dialog.
     */
    public void handleCameraBusy() {
        new Thread(() -> {
            EOSCamera camera = EOSCore.instance.camera;
            while (camera != null && camera.connected && camera.unlock(EOSCamera.LockType.EOS_LOCK_TYPE_ALL_CLEAR).code != 0) {
                SystemClock.sleep(500);
            }
            dismissProcessingDialog(null);
        }).start();
    }

    /**
     * On the UI thread: closes the processing dialog, then runs the callback if any.
     */
    public void dismissProcessingDialog(final ReadyCallback callback) {
        runOnUiThread(() -> {
            if (processingDialog != null) {
                processingDialog.dismiss();
                processingDialog = null;
            }
            if (callback != null) {
                callback.onReady();
            }
        });
    }

    public static boolean isCameraConnected() {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected;
    }

    /**
     * As the image screen's ConnectionStatusListener: 110 is the server, 111 the network setting.
     */
    public static void showConnectError(CCTopActivity activity, CameraError error) {
        String message = "";
        switch (ErrorCodes.ordinal(error.code)) {
            case 110:
                message = activity.getString(R.string.str_top_fail_connect_server);
                break;
            case 111:
                message = activity.getString(R.string.str_top_fail_connect_network_setting);
                break;
        }
        activity.runOnUiThread(new ShowErrorDialogRunnable(message, null, activity));
    }

    /**
     * Opens the IPTC settings over the top layout, loading from the camera.
     */
    public static void onSettingsButtonClick(CCTopActivity activity) {
        if (activity.iptcSettingView != null || !activity.canOpenView()) {
            return;
        }
        activity.setMenuVisibility(View.GONE);
        activity.iptcSettingView = new IptcSettingView(activity, 1, new CameraConnectionCallback(activity, EOSCore.instance.camera));
        activity.iptcSettingView.setActivity(activity);
        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.cc_top_layout);
        layout.addView(activity.iptcSettingView, new RelativeLayout.LayoutParams(-1, -1));
    }

    /**
     * Asks for the notification permission; once it was refused for good, opens the app's system
     * settings.
     */
    public static void onPermissionButtonClick(CCTopActivity activity) {
        AppSystemHelper helper = AppSystemHelper.getInstance();
        int state = AppSystemHelper.getNotificationPermissionState(activity);
        if (state == 3) {
            return;
        }
        if (state == 1 && helper.permissionRequested) {
            AppSystemHelper.openSettings(1, activity);
            return;
        }
        helper.permissionRequested = true;
        activity.requestPermissions(AppSystemHelper.getNotificationPermissions(), 1);
    }

    public static void onHelpButtonClick(CCTopActivity activity) {
        MessageId messageId = MessageId.MSG_ID_TOP_APP_OVERVIEW_VIEW;
        if (MessageManager.getInstance().registerEntry(messageId, Priority.PRIORITY_VIEW, activity.helpCallback)) {
            MessageManager.getInstance().enqueue(new DialogMessage(messageId), false, false);
        }
    }

    public static void onExitButtonClick(CCTopActivity activity) {
        activity.finish();
    }

    /** The licence error: a full-screen view over the top screen, left in the queue. */
    public final MessageManager.BaseMessageHandler activationErrorCallback = new MessageManager.BaseMessageHandler() {
        @Override
        public Object createView(DialogMessage message) {
            activationErrorDialog = new ActivationErrorView(CCTopActivity.this);
            addContentView(activationErrorDialog, new ViewGroup.LayoutParams(-1, -1));
            return activationErrorDialog;
        }
    };

    /** The disconnect question; yes disconnects the camera. */
    public final MessageManager.BaseMessageHandler disconnectCallback = new MessageManager.BaseMessageHandler() {
        @Override
        public Object createView(DialogMessage message) {
            CommonDialog dialog = new CommonDialog(null);
            dialog.showMessage(CCTopActivity.this, null, message.getTitle(), message.getDetail(),
                    (Integer) message.getValue(DialogMessage.MessageKey.MESSAGE_POSITIVE_BTN_RES_ID),
                    (Integer) message.getValue(DialogMessage.MessageKey.MESSAGE_NEGATIVE_BTN_RES_ID), true, false);
            return dialog;
        }

        @Override
        public boolean handleResult(DialogMessage message) {
            EOSCamera camera = EOSCore.instance.camera;
            if (message.getResult() == CommonDialog.ButtonResult.OK && camera != null && camera.connected) {
                EOSCore.instance.disconnectCamera(camera, 1);
            }
            updateConnectState();
            return false;
        }
    };

    /** The IP address input; OK starts the connect, which ConnectResultHandler ends. */
    public final MessageManager.BaseMessageHandler ipAddressCallback = new MessageManager.BaseMessageHandler() {
        @Override
        public Object createView(DialogMessage message) {
            ipInputView = new IpInputDialog(CCTopActivity.this);
            ipAddressDialog = new CommonDialog(null);
            ipAddressDialog.showMessage(CCTopActivity.this, ipInputView, null, null, R.string.str_common_ok, R.string.str_common_cancel, true, false);
            return ipAddressDialog;
        }

        @Override
        public boolean isDismissable(DialogMessage message) {
            // An empty field or a part out of 0 to 255 keeps the dialog open.
            if (message.getResult() == CommonDialog.ButtonResult.OK && ipInputView.getInputIpAddr() == null) {
                ipInputView.setMessage(IpInputDialog.IpInputError.INSUFFICIENT);
                return false;
            }
            if (message.getResult() == CommonDialog.ButtonResult.OK && !ipInputView.arePartsValid()) {
                ipInputView.setMessage(IpInputDialog.IpInputError.VALUE);
                return false;
            }
            return true;
        }

        @Override
        public boolean handleResult(DialogMessage message) {
            ipAddressDialog = null;
            if (message.getResult() == CommonDialog.ButtonResult.OK) {
                connectByIp(ipInputView.getInputIpAddr());
            }
            return false;
        }
    };

    /** The app overview, as the settings screen shows it. */
    public final MessageManager.BaseMessageHandler helpCallback = new MessageManager.BaseMessageHandler() {
        AboutDialog dialog;

        @Override
        public Object createView(DialogMessage message) {
            dialog = new AboutDialog(CCTopActivity.this, true);
            return dialog;
        }

        @Override
        public void onDismiss(DialogMessage message) {
            dialog.listener = new AboutDialog.AboutListener() {
                @Override
                public void onConfirm() {
                    dialog = null;
                    MessageManager.getInstance().removeMessage(MessageId.MSG_ID_TOP_APP_OVERVIEW_VIEW);
                }

                @Override
                public void onFailed() {
                    showMessage(getString(R.string.str_browser_setting_error_message), null);
                }
            };
            dialog.showDialog(R.string.str_common_ok, false, false, getFragmentManager(), "ABOUT_DIALOG_TAG");
        }
    };

    /**
     * Connects to the camera at ip; CameraStateListener retries until the deadline and reports to
     * ConnectResultHandler.
     */
    public final void connectByIp(String ip) {
        WifiConnector connector = WifiConnector.getInstance();
        connector.pendingConnect = true;
        connector.deadline = System.currentTimeMillis() + 30000;
        connector.callback = new ConnectResultHandler(this);
        connector.cameraListener = new CameraStateListener(connector, ip);
        connectionView.setCameraIp(ip);
        connectionView.setInputButtonText(getString(R.string.str_top_connection_tethering_mode_btn_abort));
        updateConnectState();
        EOSCore.setOption(268435461, Boolean.TRUE);
        int code = EOSCore.instance.connectDevice(ip, connector.cameraListener).code;
        // A connect that cannot start ends at once.
        if (code != 0) {
            connector.callback.onConnectResult(code);
        }
    }

    public interface ConnectCheckCallback {
        void runConnectCheck();
    }

    public interface ReadyCallback {
        void onReady();
    }

    /** Given to the panel; its button listeners reach the activity through it. */
    public static final class ConnectStateHandler implements CCTopConnectStateView.ConnectStateCallback {
        public final CCTopActivity activity;

        public ConnectStateHandler(CCTopActivity activity) {
            this.activity = activity;
        }
    }
}
