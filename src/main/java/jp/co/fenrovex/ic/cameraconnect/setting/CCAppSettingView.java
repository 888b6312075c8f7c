/*
 * Builds the app's settings list, fills each row's detail text from stored preferences, the camera
 * connection and the app instance, and acts on taps. A tap either queues a dialog through
 * MessageManager, opens a web page, or opens a panel owned by the hosting CCAppSettingActivity.
 * Each dialog handler is a field. A tap registers the handler under a MessageId and enqueues a
 * child message whose close option is a parent message carrying this view, so the handler can get
 * the list back and call refresh(). Most tap branches cast appSettingListener or getContext() to
 * CCAppSettingActivity and share its settingOpened flag and dialog fields. Debug rows start logcat
 * writing to a file under the app's external files directory.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import analytics.Analytics;
import app.analytics.DelayedTestTask1;
import app.analytics.DelayedTestTask2;
import app.analytics.DelayedTestTask3;
import app.analytics.DelayedTestTask4;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;

import app.dialog2.AppSettings;
import app.dialog2.CommonDialog;
import app.dialog2.ListEntry;
import app.dialog2.LogHelper;
import app.dialog2.SettingListView;

import app.lookup.ErrorCodes;
import app.system.AppSystemHelper;

import app.setting.ActivityCallback;
import app.setting.ConnectionSettingDialogListener;
import app.setting.ConnectionSettingView;
import app.setting.DeviceNameView;
import app.setting.HideLayoutClickListener;
import app.setting.IptcOutputModeDialogListener;
import app.setting.IptcOutputModeView;
import app.setting.LogoutRunnable;
import app.setting.TransferTypeDialogListener;
import app.setting.TransferTypeView;

import app.transfer.TransferLogView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.mft.R;

import measurement.MeasurementClient;
import measurement.SetValueTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own SettingListener: onAttachedToWindow passes this object to setup(), and the
 * base list then calls back into onBindDetail, onItemClick, getSwitchState and setItemChecked
 * below.
 */
public class CCAppSettingView extends SettingListView implements SettingListView.SettingListener {
    /**
     * Set through setAppSettingViewListener and cleared on detach. Every use casts it to
     * CCAppSettingActivity, so whatever is passed in must be that activity or the cast throws.
     * While it is null, the tap branches that need the activity do nothing.
     */
    public AppSettingViewListener appSettingListener = null;
    /**
     * Holds the name of the last confirmed log dump. The dump row's detail text depends on whether
     * a name has been stored here. Only logDumpListener writes it, through
     * setDumpDebugLogfileName.
     */
    public String dumpDebugLogfileName = "";

    public CCAppSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onAttachedToWindow() {
        // setup(this) runs on every attach, after the base class has attached, so the list is
        // rebuilt each time the view returns to a window.
        super.onAttachedToWindow();
        setup(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Dropping the listener on detach releases the activity reference. Any tap or dialog
        // result that arrives later skips the branches that need the activity.
        super.onDetachedFromWindow();
        appSettingListener = null;
    }

    // スマートフォン名の変更
    public MessageManager.BaseMessageHandler deviceNameListener = new MessageManager.BaseMessageHandler() {
        // Holds the view built in createView so that isDismissable can read its edit field.
        // createView must therefore run before isDismissable for the same dialog.
        private DeviceNameView deviceNameView = null;

        @Override
        public Object createView(DialogMessage message) {
            // The dialog embeds the name editor, prefilled with the stored device name, and offers
            // OK and Cancel.
            CommonDialog dialog = new CommonDialog(null);
            deviceNameView = new DeviceNameView(getContext());
            deviceNameView.setDeviceName(AppSettings.INSTANCE.getSmartDeviceName());
            dialog.showMessage(
                getContext(), deviceNameView, null, null,
                R.string.str_common_ok, R.string.str_common_cancel, true, false);

            return dialog;
        }

        @Override
        public boolean isDismissable(DialogMessage message) {
            // The view comes from the dialog message. The name is checked only when that view
            // exists and OK was pressed; in every other case the method falls through and returns
            // true.
            SettingListView view = (CCAppSettingView) message.getView();
            if (view != null && message.getResult().equals(CommonDialog.ButtonResult.OK)) {
                // 入力文字列をチェックし、条件に合わない場合は入力画面を保持する
                boolean checkada = false;
                String inputText =
                        ((EditText) deviceNameView.findViewById(R.id.setting_dev_name_edit))
                                .getText()
                                .toString();
                if ((inputText == null || inputText.length() == 0)
                        || !DeviceNameView.isValidDeviceName(inputText)) {
                    checkada = false;
                } else {
                    // The pattern is applied to a one-character substring, so only the first
                    // character must be an ASCII letter or digit; the rest of the name was already
                    // judged by isValidDeviceName. For example, "Cam_1" passes this step, while
                    // "_Cam" shows the naming rule and stays open.
                    String pattern = "^[a-zA-Z0-9]+$";
                    String firstChar = inputText.substring(0, 1);
                    if (firstChar.matches(pattern)) {
                        checkada = true;
                    } else {
                        ((TextView)
                                        deviceNameView.findViewById(
                                                R.id.setting_dev_info_text))
                                .setText(
                                        deviceNameView
                                                .getResources()
                                                .getText(R.string.str_appset_smartphone_name_rule));
                        checkada = false;
                    }
                }
                if (!checkada) {
                    return false;
                }

                // An accepted name is read back through getDeviceName rather than reused from
                // inputText. It goes to EOSCore as the nickname first, and the nickname is set
                // even when the preferences editor is null.
                String deviceName = deviceNameView.getDeviceName();
                EOSCore.instance.setNickName(deviceName);
                AppSettings appSettings = AppSettings.INSTANCE;
                SharedPreferences.Editor editor = appSettings.editor;
                if (editor != null) {
                    // commit() writes synchronously, so the refresh below reads the new name when
                    // it rebuilds the smartphone-name row.
                    editor.putString("APP_SET_SMART_DEVICE_NAME", deviceName);
                    appSettings.editor.commit();
                }
                view.refresh();
            }
            // True lets the dialog close, which covers Cancel and the case where no view came with
            // the message.
            return true;
        }
    };

    // すべてのメッセージを表示するを実行した際に表示される確認ダイアログ
    public MessageManager.BaseMessageHandler resetMessageListener =
            new MessageManager.BaseMessageHandler() {
                @Override
                public Object createView(DialogMessage message) {
                    // Shows the reset description with OK and Cancel; nothing is changed until
                    // handleResult sees OK.
                    CommonDialog dialog = new CommonDialog(null);
                    String descrptionStr = getResources().getString(
									R.string.str_appset_setting_message_reset_description);
                    dialog.showMessage(
                            getContext(), null, null, descrptionStr,
                            R.string.str_common_ok, R.string.str_common_cancel, true, true);
                    return dialog;
                }

                @Override
                public boolean handleResult (DialogMessage message) {
                    // On OK, three location-related display flags are set back to true, each
                    // followed by its own commit. Cancel leaves all three untouched. Both paths
                    // return false.
                    if (message.getResult().equals(CommonDialog.ButtonResult.OK)) {
                        AppSettings appSettings = AppSettings.INSTANCE;

                        // 位置情報メッセージ表示フラグ更新
                        SharedPreferences.Editor locationEditor = appSettings.editor;
                        if (locationEditor != null) {
                            locationEditor.putBoolean("DISP_LOCATION_PERMISSION_DIALOG_MESSAGE", true);
                            appSettings.editor.commit();
                        }

                        // 位置情報の精度に関するメッセージ表示フラグ更新
                        SharedPreferences.Editor accuracyEditor = appSettings.editor;
                        if (accuracyEditor != null) {
                            accuracyEditor.putBoolean("DISP_ACCURACY_LOCATION_PERMISSION_DIALOG_MESSAGE", true);
                            appSettings.editor.commit();
                        }

                        // 位置情報サービスに関するメッセージ表示フラグ更新
                        SharedPreferences.Editor serviceEditor = appSettings.editor;
                        if (serviceEditor != null) {
                            serviceEditor.putBoolean("DISP_LOCATION_SERVICE_DIALOG_MESSAGE", true);
                            appSettings.editor.commit();
                        }
                    }
                    return false;
                }
            };

    // ログアウトの実行を確認するダイアログリスナー
    public MessageManager.BaseMessageHandler logoutListener =
            new MessageManager.BaseMessageHandler() {
                @Override
                public Object createView(DialogMessage message) {
                    // ログアウトの実行を確認する
                    CommonDialog dialog = new CommonDialog(null);

                    String logoutConfirmMsg = getResources().getString(
                                                R.string.str_appset_canonid_logout);

                    // The confirmation text depends on the SAS locale string: "CHINA" selects the
                    // alternative logout message, and any other value keeps the default.
                    if (AppSettings.INSTANCE.getSasLocale().equals("CHINA")) {
                        // 中国の場合はメッセージを変える
                        logoutConfirmMsg = getResources().getString(
                                                R.string.str_appset_club_canonid_logout);
                    }

                    dialog.showMessage(
                                    getContext(),
                                    null,
                                    null,
                                    logoutConfirmMsg,
                                    R.string.str_common_ok,
                                    R.string.str_common_cancel,
                                    true,
                                    true);
                    return dialog;
                }

                @Override
                public boolean handleResult (DialogMessage message) {
                    if (message.getResult().equals(CommonDialog.ButtonResult.OK)) {
                        // Logout runs as a LogoutRunnable on the activity's executor. With no
                        // listener attached, OK does nothing and nothing else happens here.
                        if (appSettingListener != null) {
                            CCAppSettingActivity activity = (CCAppSettingActivity) appSettingListener;
                            activity.executor.execute(new LogoutRunnable(activity));
                        }
                    }
                    return false;
                }
            };

    // ブラウザを開けない場合に表示するダイアログリスナー
    public MessageManager.BaseMessageHandler browserErrorListener =
            new MessageManager.BaseMessageHandler() {
        @Override
        public Object createView(DialogMessage message) {
            // Only an OK button is offered; 0 is passed in the cancel slot used elsewhere for a
            // second button.
            CommonDialog dialog = new CommonDialog(null);
            String errorMessage = getResources().getString(
                R.string.str_browser_setting_error_message);
            dialog.showMessage(getContext(), null, null, errorMessage,
                R.string.str_common_ok, 0, true, true);
            return dialog;
        }
    };

    // LOG出力リスナー
    public MessageManager.MessageHandler logOutputListener =
            new MessageManager.MessageHandler() {

                @Override
                public Object createView(DialogMessage message) {
                    // A fresh log file name is generated and stored in LogHelper.logTag before the
                    // user answers. The name shown in the dialog is therefore exactly the one used
                    // on OK.
                    LogHelper.instance.logTag = LogHelper.createLogFileName();

                    // LOGデータの出力を確認する
                    CommonDialog dialog = new CommonDialog(null);
                    StringBuilder sb = new StringBuilder();
                    // The prompt text is hard-coded here rather than read from string resources,
                    // as with the other debug-log dialog.
                    sb.append("ログを出力しますか（内部ストレージ＞CCV2 以下に保存、アプリを終了するまでログを出力し続けます）？").append(" \n\n");
                    sb.append(" USBでスマートフォンと接続し、スマホ再起動で保存したログファイルが見えるようになります。").append("\n\n");
                    sb.append(" ファイル名：").append(LogHelper.instance.logTag);

                    dialog.showMessage(
                        getContext(),
                        null,
                        "デバッグログの出力",
                        sb.toString(),
                        R.string.str_common_ok,
                        R.string.str_common_cancel,
                        true,
                        true);
                    return dialog;
                }

                @Override
                public boolean isDismissable(DialogMessage message) {
                    return true;
                }

                @Override
                public boolean handleResult (DialogMessage message) {
                    // On OK with mounted storage, the file goes to CCV2 under the app's external
                    // files directory, using the canonical path when it can be resolved. Cancel
                    // resets logTag to empty, so the log row shows its not-started text again.
                    CCAppSettingView view = (CCAppSettingView) message.getView();

                    if (view != null) {
                        CommonDialog.ButtonResult result = message.getResult();
                        if (result.equals(CommonDialog.ButtonResult.OK)) {
                            LogHelper logHelper = LogHelper.instance;
                            Context context = getContext();
                            String logTag = logHelper.logTag;
                            if ("mounted".equals(Environment.getExternalStorageState())) {
                                String externalDirPath = null;
                                if (context != null) {
                                    File externalFilesDir = context.getExternalFilesDir(null);
                                    if (externalFilesDir != null) {
                                        try {
                                            // getCanonicalPath can throw IOException; the plain
                                            // path is then used instead, so the directory is still
                                            // located.
                                            externalDirPath = externalFilesDir.getCanonicalPath();
                                        } catch (IOException e) {
                                            externalDirPath = externalFilesDir.getPath();
                                        }
                                    }
                                }
                                File logDir = new File(externalDirPath + "/CCV2");
                                File logFile = new File(logDir, logTag);
                                if (!logDir.exists()) {
                                    // mkdir creates only the CCV2 level; its parent is the app's
                                    // own external files directory. Its boolean result is not
                                    // checked.
                                    logDir.mkdir();
                                }
                                try {
                                    // 既存のログをクリアしてからファイルへの出力を開始する
                                    Runtime.getRuntime().exec("logcat -c");
                                    ArrayList<String> command = new ArrayList<>();
                                    command.add("logcat");
                                    command.add("-v");
                                    command.add("time");
                                    command.add("-f");
                                    command.add(logFile.toString());
                                    // The Process object is not kept, so nothing here stops the
                                    // logging later. An IOException from either exec is printed
                                    // and the dialog still closes.
                                    Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String externalStorageState = Environment.getExternalStorageState();
                                if (!"mounted".equals(externalStorageState)) {
                                    "mounted_ro".equals(externalStorageState);
                                }
                            }
                        } else if (result.equals(CommonDialog.ButtonResult.CANCEL)) {
                            LogHelper.instance.logTag = "";
                        }

                        // refresh() rebuilds the rows, so the log row's detail switches to the
                        // file name, or back to the not-started text after Cancel.
                        view.refresh();
                    }

                    // Every result closes this dialog, including the case where no view came with
                    // the message.
                    return true;
                }

                @Override
                public void onDismiss(DialogMessage message) {
                }
            };

    /** Queues the browser error dialog, for when no app can open a link. */
    private void showBrowserError() {
        // registerEntry binds the message id to the handler. Only when it reports success is a
        // message enqueued, so a failed registration shows nothing.
        if (MessageManager.getInstance().registerEntry(
            MessageId.MSG_ID_BROWSER_ERROR_DIALOG,
            Priority.PRIORITY_MID,
            browserErrorListener)) {

            // The parent message exists only to carry this view; the child uses it as its close
            // option.
            DialogMessage parent = new DialogMessage();
            parent.setView(this);
            DialogMessage childMessage = new DialogMessage(
                MessageId.MSG_ID_BROWSER_ERROR_DIALOG);
            childMessage.setCloseOption(parent);
            MessageManager.getInstance().enqueue(childMessage, false, false);
        }
    }

    // LOGダンプリスナー
    public MessageManager.BaseMessageHandler logDumpListener =
            new MessageManager.BaseMessageHandler() {
                // Written by createView and read by handleResult of the same dialog. Each new
                // dialog overwrites it with a newly generated name.
                private String fileLogName = "";

                @Override
                public Object createView(DialogMessage message) {
                    // This name is displayed, and the same name is written and stored on OK.
                    fileLogName = LogHelper.createLogFileName();

                    // LOGデータのダンプを確認する
                    CommonDialog dialog = new CommonDialog(null);
                    StringBuilder sb = new StringBuilder();
                    sb.append("ログをダンプしますか（内部ストレージ＞CCV2 以下に保存）？").append(" \n\n");
                    sb.append(" USBでPCとスマホを接続し、スマホ再起動で保存したログファイルがPCで見えるようになります。").append("\n\n");
                    sb.append(" ファイル名：").append(fileLogName);

                    dialog.showMessage(
                            getContext(),
                            null,
                            "デバッグログの保存",
                            sb.toString(),
                            R.string.str_common_ok,
                            R.string.str_common_cancel,
                            true,
                            true);
                    return dialog;
                }

                @Override
                public boolean handleResult (DialogMessage message) {
                    CCAppSettingView view = (CCAppSettingView) message.getView();

                    if (view != null) {
                        CommonDialog.ButtonResult result = message.getResult();

                        if (result.equals(CommonDialog.ButtonResult.OK)) {
                            // The name is stored on the view before the dump runs, so the dump row
                            // shows it after refresh even if the exec below fails.
                            view.setDumpDebugLogfileName(fileLogName);
                            Context context = getContext();
                            String logFileName = view.getDumpDebugLogfileName();
                            if ("mounted".equals(Environment.getExternalStorageState())) {
                                String externalDirPath = null;
                                if (context != null) {
                                    File externalFilesDir = context.getExternalFilesDir(null);
                                    if (externalFilesDir != null) {
                                        try {
                                            externalDirPath = externalFilesDir.getCanonicalPath();
                                        } catch (IOException e) {
                                            externalDirPath = externalFilesDir.getPath();
                                        }
                                    }
                                }
                                // Path resolution and directory creation mirror the log-output
                                // handler: canonical path first, plain path on IOException, and a
                                // single mkdir for CCV2.
                                File logDir = new File(externalDirPath + "/CCV2");
                                File logFile = new File(logDir, logFileName);
                                if (!logDir.exists()) {
                                    logDir.mkdir();
                                }
                                try {
                                    ArrayList<String> command = new ArrayList<>();
                                    command.add("logcat");
                                    // With -d, logcat writes what is currently in the buffer and
                                    // then exits. Unlike the log-output handler there is no
                                    // "logcat -c" first, so the buffer is left intact and a later
                                    // dump repeats those lines.
                                    command.add("-d");
                                    command.add("-v");
                                    command.add("time");
                                    command.add("-f");
                                    command.add(logFile.toString());
                                    Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String externalStorageState = Environment.getExternalStorageState();
                                if (!"mounted".equals(externalStorageState)) {
                                    "mounted_ro".equals(externalStorageState);
                                }
                            }
                        }

                        // Cancel only reaches this refresh; the previously stored dump name, if
                        // any, stays in place.
                        view.refresh();
                    }

                    return true;
                }
            };

    @Override
    public final void onBindHeader() {}

    @Override
    public final void onBindDetail(ListEntry entry) {
        // The row is chosen by ErrorCodes.ordinal applied to the entry's groupId. Each case writes
        // entry.detail, and the connection case also writes entry.group.
        switch (ErrorCodes.ordinal(entry.groupId)) {
            // 接続設定表示
            case 1:
                {
                    AppSettings appSetting = AppSettings.INSTANCE;
                    String deviceModel = "";
                    boolean isDequipmentCompatible = appSetting.isMftConnectionType();
                    boolean isWirelessConnection = appSetting.isWirelessConnectionMode();
                    SharedPreferences prefs = appSetting.prefs;
                    // A null preferences object counts as false, so the USB performance text is
                    // chosen.
                    boolean isUsbCompartibleMode = prefs != null ? prefs.getBoolean("USB_COMPATIBLE_MODE", false) : false;
                    // The detail is the mode text followed by a sub-mode. Example: not MFT, with
                    // wireless mode on, gives the wireless toggle text plus "(" + camera AP text +
                    // ")". MFT with USB_COMPATIBLE_MODE true gives the USB toggle text plus the
                    // connectivity item text, with no parentheses.
                    String deviceModelSuffix = getResources().getString((isDequipmentCompatible) ?
                            R.string.str_appset_connection_mode_dialog_toggle_usb :
                            R.string.str_appset_connection_mode_dialog_toggle_wireless);
                    if (isDequipmentCompatible) {
                        deviceModel = getResources().getString(
                                (isUsbCompartibleMode)
                                        ? R.string.str_appset_connection_mode_dialog_item_usb_connectivity
                                        : R.string.str_appset_connection_mode_dialog_item_usb_performance);
                    } else {
                        final String connectionMode;
                        if (isWirelessConnection)
                            connectionMode = getResources().getString(R.string.str_appset_connection_mode_dialog_item_camera_ap);
                        else
                            connectionMode = getResources().getString(R.string.str_appset_connection_mode_dialog_item_tethering);
                        deviceModel = "(" + connectionMode + ")";
                    }
                    String representetiveConnectionMode = deviceModelSuffix + deviceModel;
                    entry.detail = representetiveConnectionMode;
                    // 排他処理
                    EOSCamera camera = EOSCore.instance.camera;
                    // group becomes 1 while no camera is connected and 3 while one is. The
                    // connection-settings tap branch also refuses to open while connected.
                    if (camera == null || !camera.connected) {
                        entry.group = 1;
                    } else {
                        entry.group = 3;
                    }
                }
                break;

            // スマートフォン名表示
            case 0:
                entry.detail = AppSettings.INSTANCE.getSmartDeviceName();
                break;

            // LOG出力表示
            case 24:
                    entry.detail = "CCとEDSDKのログを出力";
                    break;

            // LOGダンプ表示
            case 26:
                // Before a dump is confirmed, a not-yet-dumped message is shown. Afterwards the
                // row shows the CCV2 path built from the stored file name.
                entry.detail = (dumpDebugLogfileName != "") ?
                                String.format("ログファイルをダンプしました。 >> %s",
                                    "内部ストレージ：CCV2/" + dumpDebugLogfileName) :
                                String.format("まだログファイルをダンプしていません");
                break;

            // LOG > ログ出力表示
            case 25:
                    LogHelper logHelper = LogHelper.instance;
                    // Reflects LogHelper.logTag. It is set as soon as the log-output dialog opens
                    // and reset only by that dialog's Cancel.
                    entry.detail = (logHelper.logTag != "") ?
                                    String.format("[ログ出力中] >> %s",
                                        "内部ストレージ：CCV2/" + logHelper.logTag) :
                                    String.format("まだログをファイルに出力していません。");
                    break;

            // 再起動の案内表示
            case 29:
                entry.detail = "タップした場合はアプリを再起動してください";
                break;

            // 送信先サーバー表示
            case 17:
                {
                    // Ordinals 1 to 3 all show the FTP service text and 4 shows a debug label. Any
                    // other ordinal, including 0, leaves the detail as an empty string.
                    int type = AppSettings.INSTANCE.getTransferProtocol().ordinal();
                    String deviceModel = "";

                    switch (type) {
                        case 1:
                        case 2:
                        case 3:
                            deviceModel = getResources().getString(
                                R.string.str_send_setting_service_select_view_ftp);
                            break;

                        case 4:
                            deviceModel = "Smartphone(Debug)";
                            break;
                    }

                    String detailModel = deviceModel;
                    entry.detail = detailModel;
                }
                break;

            // FTPプリセット表示
            case 16:
                 entry.detail = AppSettings.INSTANCE.getFtpPresetName();
                 break;

            // 購入情報表示
            case 11:
                 AppSettings appSettings = AppSettings.INSTANCE;
                 // Only the two exact locale strings select an account label; any other value
                 // shows the unknown text.
                 if (appSettings.getSasLocale().equals("WORLD_WIDE")) {
                     entry.detail = getResources().getString(R.string.str_appset_canonid);
                 } else if (appSettings.getSasLocale().equals("CHINA")) {
                     entry.detail = getResources().getString(R.string.str_appset_club_canonid);
                 } else {
                     entry.detail = getResources().getString(R.string.str_top_connection_ip_text_unknown);
                 }
                break;

            // 分析への同意状態表示
            case 9:
                {
                    SharedPreferences prefs = AppSettings.INSTANCE.prefs;
                    // Analytics consent defaults to not agreed when the flag is missing or
                    // preferences are null.
                    int agreeTextId = (prefs != null ? prefs.getBoolean("ANALYTICS_SET_AGREE_FIREBASE", false) : false)
                            ? R.string.str_eula_agree : R.string.str_eula_not_agree;
                    entry.detail = getResources().getString(agreeTextId);
                }
                break;

            case 5:
                // Without an app instance the method returns before touching entry.detail, so the
                // row keeps whatever detail it had.
                if (CCApp.getInstance() == null) {
                    return;
                }

                // The first version number is fixed in code, and the build part comes from the app
                // instance's mftVersion.
                entry.detail = String.format("Version %s (build %s)", "1.5.0.20", CCApp.getInstance().mftVersion);
                break;

            // IPTC OUTPUT MODE 詳細表示
            case 2:
                // Ordinal 1 shows the XMP plus IIM text and 0 shows the XMP text; any other value
                // leaves the detail empty.
                final int iptcMode = ErrorCodes.ordinal(
                                        AppSettings.INSTANCE.getIptcOutputMode());
                String iptcOutputMode = "";
                switch (iptcMode) {

                    case 1:
                        // IPTCとXMP
                        iptcOutputMode = getResources()
                                            .getString(R.string.str_appset_iptc_output_mode_xmp_iim);
                        break;
                    case 0:
                        // XMP
                        iptcOutputMode = getResources()
                                                .getString(R.string.str_appset_iptc_output_mode_xmp);
                        break;
                }
                entry.detail = iptcOutputMode;
                break;

            default:
                break;
        }
    }

    @Override
    public final void onItemClick(ListEntry entry) {
        // Taps are ignored while the third-party license panel is showing, so the list beneath it
        // cannot open anything.
        if (appSettingListener != null) {
            View licenseView = ((CCAppSettingActivity) appSettingListener).licenseView;
            if (licenseView != null && licenseView.getVisibility() == View.VISIBLE) {
                return;
            }
        }

        // メッセージ表示中
        if (MessageManager.getInstance().isQueueNotEmpty()) {
            return;
        }
        // 設定画面表示中
        CCAppSettingActivity activity = (CCAppSettingActivity) getContext();
        if(activity != null && activity.settingOpened) {
            return;
        }

        // Unlike onBindDetail, this switch uses entry.groupId as it is, without
        // ErrorCodes.ordinal.
        switch (entry.groupId) {

            // スマートフォン名詳細表示
            case 1:
            {
                // Queues the device-name dialog. The parent message carries this view so
                // deviceNameListener can refresh the list after saving.
                if (MessageManager.getInstance().registerEntry(
                        MessageId.MSG_ID_SETTING_DEVICE_NAME,
                        Priority.PRIORITY_MID,
                        this.deviceNameListener)) {

                    DialogMessage parent = new DialogMessage();
                    parent.setView(this);
                    DialogMessage childMessage = new DialogMessage(MessageId.MSG_ID_SETTING_DEVICE_NAME);
                    childMessage.setCloseOption(parent);
                    MessageManager.getInstance().enqueue(childMessage, false, false);
                }
            }
                break;

            // 接続設定ダイアログ表示
            case 2:
            {
                // 排他処理
                EOSCamera camera = EOSCore.instance.camera;
                // Connection settings cannot be changed while a camera is connected, matching the
                // group value set in onBindDetail.
                if (camera != null && camera.connected) {
                    return;
                }
                if (activity != null) {
                    boolean isFirst = false;
                    // The guard above already returned when settingOpened was set, so isFirst is
                    // true here whenever activity is non-null. Nothing in this class clears the
                    // flag afterwards.
                    if (!activity.settingOpened) {
                        activity.settingOpened = true;
                        isFirst = true;
                    }
                    // The dialog is stored in activity.permissionHandler, and a new one is built
                    // only when that field is empty.
                    if (isFirst && activity.permissionHandler == null) {
                        ConnectionSettingView connectionView = new ConnectionSettingView(activity);
                        activity.permissionHandler = new CommonDialog(null);
                        activity.permissionHandler
                            .showMessage(
                                        activity,
                                        connectionView,
                                        null,
                                        null,
                                        R.string.str_common_ok,
                                        0,
                                        true,
                                        false);
                        // ConnectionSettingDialogListener receives the OK result for the
                        // connection dialog.
                        activity.permissionHandler.showWithConfirm(new ConnectionSettingDialogListener(activity));
                    }
                }
            }
            break;
            case 12:
            {
                // Queues the logout confirmation, which runs LogoutRunnable on OK.
                if (MessageManager.getInstance().registerEntry(
                        MessageId.MSG_ID_PURCHASE_CANON_ID_LOGOUT_DIALOG,
                        Priority.PRIORITY_MID,
                        this.logoutListener)) {

                    DialogMessage parent = new DialogMessage();
                    parent.setView(this);
                    DialogMessage childMessage = new DialogMessage(
                        MessageId.MSG_ID_PURCHASE_CANON_ID_LOGOUT_DIALOG);
                    childMessage.setCloseOption(parent);
                    MessageManager.getInstance().enqueue(childMessage, false, false);
                }

            }
                break;

            // 更新情報
            case 13:
            {
                Uri link = Uri.parse(String.format(
                    "https://cam.start.example/S001/"));
                // Opens the update page with a VIEW intent. When no app can handle it, the browser
                // error dialog is queued instead.
                Intent goToMarket =
                        new Intent(Intent.ACTION_VIEW, link);
                try {
                    getContext().startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    showBrowserError();
                }
            }
                break;

            case 4:
            {
                // Queues the message-reset confirmation; the flags change only after the user
                // presses OK.
                if (MessageManager.getInstance().registerEntry(
                        MessageId.MSG_ID_SETTING_MESSAGE_RESET,
                        Priority.PRIORITY_MID,
                        this.resetMessageListener)) {

                    DialogMessage parent = new DialogMessage();
                    parent.setView(this);
                    DialogMessage childMessage = new DialogMessage(MessageId.MSG_ID_SETTING_MESSAGE_RESET);
                    childMessage.setCloseOption(parent);
                    MessageManager.getInstance().enqueue(childMessage, false, false);
                }
            }
                break;

            case 8:
                if (appSettingListener != null) {
                     final CCAppSettingActivity listener = ((CCAppSettingActivity) appSettingListener);
                     View licenseView = listener.licenseView;
                     // The first tap inflates the license layout into setting_activity_frame and
                     // stores it on the activity. Later taps only make that stored view visible
                     // again.
                     if (licenseView == null) {
                         ViewGroup frame =
                                 listener.findViewById(R.id.setting_activity_frame);
                         LayoutInflater
                         .from(listener)
                         .inflate(R.layout.setting_third_party_license, frame, true);
                          licenseView = listener.findViewById(R.id.third_party_license_view);
                          listener.licenseView = licenseView;

                         TextView licenseTextView = licenseView.findViewById(R.id.license_text);
                         InputStream licenseIS =
                                 listener.getResources().openRawResource(R.raw.android_third_party_license);
                         String T = "";
                         BufferedReader reader = null;
                         try {
                             StringBuilder stringBuilder = new StringBuilder();
                             try {
                                 // Each line is appended with "\n" because readLine strips line
                                 // endings. Closing the BufferedReader in finally also closes the
                                 // wrapped raw-resource stream.
                                 reader = new BufferedReader(new InputStreamReader(licenseIS));
                                 String t;
                                 while ((t = reader.readLine()) != null) {
                                     stringBuilder.append(t + "\n");
                                 }
                                 // T is assigned only after the whole file has been read, so an
                                 // IOException leaves the text view empty rather than partly
                                 // filled.
                                 T = stringBuilder.toString();
                             } finally {
                                 if (reader != null) {
                                     reader.close();
                                 }
                             }
                         } catch (IOException e) {
                         }
                         licenseTextView.setText(T);

                         // The back button gets HideLayoutClickListener, which works with the
                         // visibility check at the top of onItemClick.
                         listener.findViewById(R.id.license_back_btn)
                                 .setOnClickListener(new HideLayoutClickListener(listener));
                    } else {
                        licenseView.setVisibility(View.VISIBLE);
                    }
                }
                break;


            case 9:
                Context context = getContext();

                // With no context, the tap does nothing.
                if (context == null) {
                    break;
                }

                Intent appPrivacyPolicy = new Intent(Intent.ACTION_VIEW);

                // URLをセット
                String privacyPolicyUri = "https://global.example/en/privacy/apps.html";

                appPrivacyPolicy.setData(Uri.parse(privacyPolicyUri));
                // FLAG_ACTIVITY_NEW_TASK allows startActivity from a context that may not be an
                // activity.
                appPrivacyPolicy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // ブラウザを起動
                try {
                    context.startActivity(appPrivacyPolicy);
                } catch (ActivityNotFoundException e) {
                    showBrowserError();
                }
                break;

            case 15:
            {
                // Shown only for the China locale, in place of the cookie row. It follows the same
                // browser path as the privacy policy, including the error dialog fallback.
                Context contexCN = getContext();

                if (contexCN == null) {
                    break;
                }

                Intent chinaIntent = new Intent(Intent.ACTION_VIEW);
                chinaIntent.setData(Uri.parse("https://beian.miit.gov.cn"));
                chinaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    contexCN.startActivity(chinaIntent);
                } catch (ActivityNotFoundException e) {
                    showBrowserError();
                }
                break;
            }

            // Cookie・分析への同意
            case 10:
            {
                if (appSettingListener != null) {
                    final CCAppSettingActivity listener = ((CCAppSettingActivity) appSettingListener);
                    // The agreement view is queued only when it is not already the current message
                    // and registration succeeds. It uses the activity's handler at PRIORITY_VIEW,
                    // and no parent or close option is attached.
                    if (MessageManager.getInstance().getCurrentMessageId()
                            != MessageId.MSG_ID_ANALYTICS_AGREEMENT_VIEW
                            && MessageManager.getInstance()
                            .registerEntry(
                                    MessageId.MSG_ID_ANALYTICS_AGREEMENT_VIEW,
                                    Priority.PRIORITY_VIEW,
                                    listener.analyticsAgreementHandler)) {

                        DialogMessage message = new DialogMessage(
                                MessageId.MSG_ID_ANALYTICS_AGREEMENT_VIEW);
                        MessageManager.getInstance().enqueue(message, false, false);
                    }
                }

                break;
            }

            // LOG出力
            case 26:
            {
                // Queues the log-output dialog, which creates the file name and starts continuous
                // logcat output on OK.
                if (MessageManager.getInstance().registerEntry(
                        MessageId.MSG_ID_SETTING_LOG_OUTPUT,
                        Priority.PRIORITY_MID,
                        this.logOutputListener)) {

                    DialogMessage parent = new DialogMessage();
                    parent.setView(this);
                    DialogMessage childMessage = new DialogMessage(MessageId.MSG_ID_SETTING_LOG_OUTPUT);
                    childMessage.setCloseOption(parent);
                    MessageManager.getInstance().enqueue(childMessage, false, false);
                }
            }
                break;

            // LOGダンプ
            case 27:
            {
                // Queues the log-dump dialog, which writes a one-off snapshot of the logcat buffer
                // on OK.
                if (MessageManager.getInstance().registerEntry(
                        MessageId.MSG_ID_SETTING_LOG_DUMP,
                        Priority.PRIORITY_MID,
                        this.logDumpListener)) {

                    DialogMessage parent = new DialogMessage();
                    parent.setView(this);
                    DialogMessage childMessage = new DialogMessage(MessageId.MSG_ID_SETTING_LOG_DUMP);
                    childMessage.setCloseOption(parent);
                    MessageManager.getInstance().enqueue(childMessage, false, false);
                }
            }
                break;

            // 通信履歴表示
            case 16:
            {
                // Claims settingOpened before opening the transfer log. Any previous
                // TransferLogView is removed from the frame and released, so only one is attached.
                if (appSettingListener != null) {
                    final CCAppSettingActivity listener
                                = ((CCAppSettingActivity) appSettingListener);
                    boolean isFirst = false;
                    if (!listener.settingOpened) {
                        listener.settingOpened = true;
                        isFirst = true;
                    }
                    if (isFirst) {
                        // 転送ログ画面表示
                        ViewGroup frame =
                                listener.findViewById(R.id.setting_activity_frame);
                        if (listener.logListView != null) {
                            if (listener.logListView.getParent() != null)
                                frame.removeView(listener.logListView);
                            listener.logListView = null;
                        }
                        listener.logListView = new TransferLogView(listener);
                        // ActivityCallback is given to the log view as its close callback.
                        listener.logListView.setCloseCallback(new ActivityCallback(listener));
                        frame.addView(listener.logListView);
                    }
                }
                break;
            }

            // 送信設定
            case 18:
            {
                if (appSettingListener != null) {
                    final CCAppSettingActivity listener = ((CCAppSettingActivity) appSettingListener);
                    boolean isFirst = false;
                    if (!listener.settingOpened) {
                        listener.settingOpened = true;
                        isFirst = true;
                    }

                    // The transfer-type dialog is built only when ftpTask is empty. Its buttons
                    // are Save and Cancel, and TransferTypeDialogListener handles confirmation.
                    if (isFirst && listener.ftpTask == null) {
                        // 転送設定ダイアログ表示
                        TransferTypeView ftpView = new TransferTypeView(listener);
                        listener.ftpTask = new CommonDialog(null);
                        listener.ftpTask
                            .showMessage(
                                        listener,
                                        ftpView,
                                        null,
                                        null,
                                        R.string.str_common_save,
                                        R.string.str_common_cancel,
                                        true,
                                        false);

                        listener.ftpTask.showWithConfirm(new TransferTypeDialogListener(listener));
                    }
                }
                 break;
            }

            // サーバー選択
            case 17:
            {
                if (appSettingListener != null) {
                    final CCAppSettingActivity listener = ((CCAppSettingActivity) appSettingListener);
                    // The server list is delegated to the activity. This branch does not set
                    // settingOpened.
                    listener.showServerList();
                }
                break;
            }
            // IPTC出力モード
            case 3:
            {
                if (appSettingListener != null) {
                    final CCAppSettingActivity listener = ((CCAppSettingActivity) appSettingListener);
                    boolean isFirst = false;
                    if (!listener.settingOpened) {
                        listener.settingOpened = true;
                        isFirst = true;
                    }

                    // The IPTC selector is stored in the activity's logTask field and offers only
                    // OK. IptcOutputModeDialogListener applies the choice.
                    if (isFirst && listener.logTask == null) {
                        // IPTC選択画面表示
                        IptcOutputModeView logView = new IptcOutputModeView(listener);
                        listener.logTask = new CommonDialog(null);
                        listener.logTask
                        .showMessage(
                                    listener,
                                    logView,
                                    null,
                                    null,
                                    R.string.str_common_ok,
                                    0,
                                    true,
                                    false);
                        listener.logTask.showWithConfirm(new IptcOutputModeDialogListener(listener));
                    }
                }
                break;
            }

            // 項目「このアプリについて」
            case 11:
                if (appSettingListener != null) {
                     final CCAppSettingActivity listener = ((CCAppSettingActivity) appSettingListener);

                    // As with the agreement view, the about screen is not queued again while it is
                    // the current message.
                    if (MessageManager.getInstance().getCurrentMessageId()
                            != MessageId.MSG_ID_TOP_APP_OVERVIEW_VIEW
                            && MessageManager.getInstance()
                                .registerEntry(
                                        MessageId.MSG_ID_TOP_APP_OVERVIEW_VIEW,
                                        Priority.PRIORITY_VIEW,
                                        listener.aboutHandler)) {

                        DialogMessage message = new DialogMessage(
                                MessageId.MSG_ID_TOP_APP_OVERVIEW_VIEW);
                        MessageManager.getInstance().enqueue(message, false, false);
                    }
                 }
                break;

            // 項目「ご使用にあたっての注意」
            case 14:
                if (appSettingListener != null) {
                     final CCAppSettingActivity listener = ((CCAppSettingActivity) appSettingListener);

                    // The caution screen uses the same current-message check and PRIORITY_VIEW
                    // queuing as the about screen.
                    if (MessageManager.getInstance().getCurrentMessageId()
                            != MessageId.MSG_ID_TOP_CAUTION_VIEW
                            && MessageManager.getInstance()
                                .registerEntry(
                                        MessageId.MSG_ID_TOP_CAUTION_VIEW,
                                        Priority.PRIORITY_VIEW,
                                        listener.cautionHandler)) {

                        DialogMessage message = new DialogMessage(
                                MessageId.MSG_ID_TOP_CAUTION_VIEW);
                        MessageManager.getInstance().enqueue(message, false, false);
                    }
                 }
                break;

            // 分析イベントのテスト送信
            case 28:
            {
                Analytics analytics = Analytics.instance;
                // Nothing is sent while analytics is disabled.
                if (!analytics.enabled) {
                    break;
                }

                // new Handler() binds to the looper of the thread running onItemClick. The four
                // test tasks are posted 5, 10, 15 and 20 seconds after a "test" value is queued on
                // the measurement client right away.
                final Handler handler = new Handler();
                MeasurementClient eventDispatcher = analytics.tracker.client;
                eventDispatcher.enqueue(new SetValueTask(eventDispatcher, "test"));

                Runnable task5 = new DelayedTestTask1();
                handler.postDelayed(task5, 5000L);

                Runnable task10 = new DelayedTestTask2();
                handler.postDelayed(task10, 10000L);

                Runnable task15 = new DelayedTestTask3();
                handler.postDelayed(task15, 15000L);

                Runnable task20 = new DelayedTestTask4();
                handler.postDelayed(task20, 20000L);
            }
                break;

            case 31:
            {
                Context ctx = getContext();
                // With no context, the tap does nothing.
                if (ctx == null) {
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(
                    "https://play.google.com/store/account/subscriptions?sku=billing_monthly&package=com.example.app"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens the store's subscription page with a VIEW intent and
                // FLAG_ACTIVITY_NEW_TASK.
                ctx.startActivity(intent);
            }
                break;
            case 30:
            {
                // Sets three stored shown markers to false, each with its own commit. Then
                // AppSettings clears its license and EULA markers through its own setters.
                AppSettings settings = AppSettings.INSTANCE;
                SharedPreferences.Editor overviewEditor = settings.editor;
                if (overviewEditor != null) {
                    overviewEditor.putBoolean("APP_OVERVIEW_PRE_SCREEN_SHOWN", false);
                    settings.editor.commit();
                }

                SharedPreferences.Editor cautionEditor = settings.editor;
                if (cautionEditor != null) {
                    cautionEditor.putBoolean("APP_PRE_SCREEN_CAUTION_ALREADY_SHOWN", false);
                    settings.editor.commit();
                }

                SharedPreferences.Editor privacyEditor = settings.editor;
                if (privacyEditor != null) {
                    privacyEditor.putBoolean("APP_PRIVACY_POLICY_ALREADY_SHOWN", false);
                    settings.editor.commit();
                }

                settings.setLicenseFirebaseShownVersion(false);
                settings.setEulaAlreadyShown(false);
            }
                break;
            default:
                break;
        }
     }

     private List<ListEntry> getSettingItems() {
        // Returns a new list on each call, and the order added is the display order. Each section
        // starts with an entry built with 1 and 0, followed by entries built with 2 and the
        // per-item number that onItemClick switches on.
        AppSystemHelper appSystemHelper = AppSystemHelper.getInstance();
        final List<ListEntry> entries = new ArrayList<>();

        // スマートフォン
        entries.add(new ListEntry(
            1, 0,
            getResources().getString(R.string.str_appset_smartphone_info)));

        // スマートフォン名
        entries.add(new ListEntry(
                2, 1,
                getResources().getString(R.string.str_appset_name)));

        // 接続設定
        entries.add(new ListEntry(
            1, 0,
            getResources().getString(R.string.str_appset_connection_type_title)));

        // 接続設定
        entries.add(new ListEntry(
            2, 2,
                getResources().getString(R.string.str_appset_connection_mode_subtitle)));

        // 送信設定
        entries.add(new ListEntry(
            1, 0,
            getResources().getString(R.string.str_appset_ftp_option)));

        // サーバー選択
        entries.add(new ListEntry(
            2, 17,
            getResources().getString(R.string.str_common_send_setting)));

        // IPTC出力モード
        entries.add(new ListEntry(
            1, 0,
            getResources().getString(R.string.str_appset_iptc_output_mode)));

        // IPTC出力モード（タイトル）
        entries.add(new ListEntry(
            2, 3,
            getResources().getString(R.string.str_appset_iptc_output_mode_title)));

        // 購入情報
        entries.add(new ListEntry(
            1, 0,
            getResources().getString(R.string.str_appset_purchase_info)));

        // アカウントのログアウト
            entries.add(new ListEntry(
                2, 12,
                getResources().getString(R.string.str_appset_purchase_account)));

        // 更新情報
        entries.add(new ListEntry(
            2, 13,
            getResources().getString(R.string.str_common_update_info)));

        // リセット
        entries.add(new ListEntry(
            1, 0,
            getResources().getString(R.string.str_appset_reset)));

        // メッセージリセット
        entries.add(new ListEntry(
            2, 4,
            getResources().getString(R.string.str_appset_message_reset)));

        // アプリケーション情報
        entries.add(new ListEntry(
            1, 0,
            getResources().getString(R.string.str_appset_application_info)));

        // バージョン
        entries.add(new ListEntry(
            2, 6,
            getResources().getString(R.string.str_appset_version)));

        // このアプリについて
        entries.add(new ListEntry(
            2, 11,
            getResources().getString(R.string.str_about_title)));

        // ご使用にあたっての注意
        entries.add(new ListEntry(
                2, 14,
                getResources().getString(R.string.str_about_note_title)));

        // サードパーティーライセンス
        entries.add(new ListEntry(
        2, 8,
            getResources().getString(R.string.str_appset_third_party_soft_info)));

        // プライバシーポリシー
        entries.add(new ListEntry(
            2, 9,
            getResources().getString(R.string.str_appset_privacy_policy)));

        // 中国の場合はCookieの代わりにICP番号を表示
        if (!appSystemHelper.isChinaLocale()) {
            // The locale check decides between the cookie-consent row (10) and a fixed-text row
            // (15). Exactly one of the two is present in the list.
            entries.add(new ListEntry(
                2, 10,
                getResources().getString(R.string.str_cookie_title)));
        } else {
            entries.add(new ListEntry(
                2, 15,
                "京ICP备05038060号-10A"));
        }

        entries.add(new ListEntry(
            2, 7,
            "© EXAMPLE CORP. 2020-2024"));

        return entries;
    }

    @Override
    public final List<ListEntry> getItems() {
        // Every call builds fresh entries, so text read from resources reflects the current
        // configuration.
        return getSettingItems();
    }

    /**
     * 詳細スイッチの状態を取得（3: ON、2: OFF、1: スイッチなし）
     */
    @Override
    public final int getSwitchState(ListEntry entry) {
        // Rows other than the two debug switches return 1, meaning no switch.
        int switchState = 1;
        switch (ErrorCodes.ordinal(entry.groupId)) {
            case 28:
            {
                SharedPreferences prefs = AppSettings.INSTANCE.prefs;
                // Example: with DEBUG_SUBSCRIPTION_TEST stored as true the result is 3; with it
                // missing, or preferences null, the result is 2.
                if (prefs != null && prefs.getBoolean("DEBUG_SUBSCRIPTION_TEST", false)) {
                    switchState = 3;
                } else {
                    switchState = 2;
                }
                // Besides returning the state, this branch clears the adapter and refills it with
                // freshly built entries. Each query for this row therefore rebuilds the whole
                // list, and the adapter must be a SettingAdapter.
                SettingListView.SettingAdapter adapter = (SettingListView.SettingAdapter) getAdapter();
                adapter.clear();
                List<ListEntry> entries = getSettingItems();
                adapter.addAll(entries);
                adapter.notifyDataSetChanged();
            }
            break;
            case 24:
            {
                SharedPreferences prefs = AppSettings.INSTANCE.prefs;
                // The DEBUG_LOG_OUTPUT flag is read the same way, and the list is rebuilt the same
                // way.
                boolean isOn = prefs != null && prefs.getBoolean("DEBUG_LOG_OUTPUT", false);
                if (isOn) {
                    switchState = 3;
                } else {
                    switchState = 2;
                }

                SettingListView.SettingAdapter adapter = (SettingListView.SettingAdapter) getAdapter();
                adapter.clear();
                List<ListEntry> entries = getSettingItems();
                adapter.addAll(entries);
                adapter.notifyDataSetChanged();
            }
            break;
            default:
                switchState = 1;
        }

        return switchState;
    }

    /**
     * 詳細スイッチの変更
     */
    @Override
    public final void setItemChecked(ListEntry entry, boolean checked) {
        // Only the two debug switches are persisted, each with an immediate commit. Other rows are
        // ignored, and no refresh is triggered here.
        switch (ErrorCodes.ordinal(entry.groupId)) {
            case 28:
            {
                AppSettings appSettings = AppSettings.INSTANCE;
                SharedPreferences.Editor editor = appSettings.editor;
                if (editor != null) {
                    editor.putBoolean("DEBUG_SUBSCRIPTION_TEST", checked);
                    appSettings.editor.commit();
                }

            }
            break;
            case 24:
            {
                AppSettings appSettings = AppSettings.INSTANCE;
                SharedPreferences.Editor editor = appSettings.editor;
                if (editor != null) {
                    editor.putBoolean("DEBUG_LOG_OUTPUT", checked);
                    appSettings.editor.commit();
                }
            }
            break;
         }
    }

    /**
     * Has no methods. The class only ever casts the stored instance to CCAppSettingActivity.
     */
    public interface AppSettingViewListener {
    }

    public void setAppSettingViewListener(AppSettingViewListener listener) {
        // Must be called before the taps that need the activity, and again after a re-attach,
        // because detach sets the field back to null.
        appSettingListener = listener;
    }

    public String getDumpDebugLogfileName() {
        // Read by logDumpListener right after storing the name, and compared in onBindDetail.
        return dumpDebugLogfileName;
    }

    public void setDumpDebugLogfileName(String dumpDebugLogfileName) {
        // Called by logDumpListener on OK, before the dump command runs.
        this.dumpDebugLogfileName = dumpDebugLogfileName;
    }

}
