/*
 * Shows the settings screen and layers its sub-screens, the server list and the FTP preset editor,
 * as views added to setting_activity_frame. The Back key closes the first visible sub-screen by
 * clicking that view's own back button, and settingOpened keeps the server list from being opened
 * twice. The activity also follows the browser login flow: onResume reports a failed browser
 * launch flagged in ActivationNotifier, and onRestart clears stored tokens when the notifier state
 * is 2. Three MessageManager handlers build and show the analytics agreement, about and caution
 * dialogs, and remove their messages when answered.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import activation.SasSettings;

import app.setting.FinishClickListener;
import app.setting.ShowMessageDialogTask;
import app.dialog2.AppSettings;
import app.dialog2.CommonDialog;
import app.dialog.AboutDialog;
import app.dialog.AgreementDialog;
import app.dialog.CautionDialog;
import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.ftp.FtpPresetStore;
import app.ftp.FtpSettingView;
import notifier.ActivationNotifier;
import app.exif.FilePicker;
import app.system.AppSystemHelper;
import app.transfer.TransferLogView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.fenrovex.ic.mft.R;

/**
 * [Setting]
 */
public class CCAppSettingActivity
        extends Activity
        implements CCAppSettingView.AppSettingViewListener
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        // Setting screen.
        settingView = (CCAppSettingView)findViewById(R.id.setting_view);

        // "Back" button.
        ImageButton v = (ImageButton)findViewById(R.id.setting_toolbar_home_back);
        v.setOnClickListener(new FinishClickListener(this));

        // Cleared on each creation; showServerList sets it and refuses to run again until the list
        // is closed or a started activity returns RESULT_CANCELED.
        settingOpened = false;

        FragmentManager fm = getFragmentManager();
        if(fm != null){
            // A dialog left over from a previous instance under the tag used by
            // analyticsAgreementHandler is closed, and its message is removed from MessageManager
            // along with it.
            DialogFragment dialog = (DialogFragment)fm.findFragmentByTag("ANALYTICS_AGREEMENT_DIALOG");
            if(dialog != null){
                // close dialog
                dialog.dismiss();
                MessageManager mmgr = MessageManager.getInstance();
                mmgr.removeMessage(MessageId.MSG_ID_ANALYTICS_AGREEMENT_VIEW);
            }
        }
        // In the transfer scene only the server list is shown, and closing it finishes the
        // activity instead of returning to the settings view.
        if( getIntent().getBooleanExtra("isTransferSettingScene", false)){
            transferScene = true;
            settingView.setVisibility(View.GONE);
            showServerList();
        }

    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final void finish()
    {
        // Cancel the alert.
        MessageManager mMngr = MessageManager.getInstance();
        // Every finish, including those from onRestart and the server list's close callback, first
        // cancels all MessageManager messages.
        mMngr.cancelAll();

        super.finish();
    }
    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if(intent.getDataString() != null){
            intent.getDataString();
        }
    }

    @Override
    public final void onResume()
    {
        // The listener is set on resume and removed in onPause, so the view reaches this activity
        // only while it is in the foreground.
        super.onResume();

        // Register a listener.
        settingView.setAppSettingViewListener(this);

        // Report a browser launch failure.
        if(ActivationNotifier.browserError) {
            // LoginActivity and LogoutActivity set browserError when no activity can open the
            // browser intent; it is shown once here and then cleared.
            Resources res = getResources();
            String message = res.getString(R.string.str_browser_setting_error_message);
            ShowMessageDialogTask eulaTask = new ShowMessageDialogTask(message, this);
            runOnUiThread(eulaTask);
            ActivationNotifier.browserError = false;
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // State 2 on return wipes the token, expiry and status fields, resets the notifier and
        // moves the state to 3 before closing.
        if (ActivationNotifier.state == 2) {
            SasSettings settings = SasSettings.instance;
            settings.accessToken = "";
            settings.refreshToken = "";
            settings.expirationDateTime = "";
            settings.status = "";
            ActivationNotifier.reset();
            ActivationNotifier.state = 3;
            finish();
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // Remove listener.
        settingView.setAppSettingViewListener(null);
    }

    @Override
    public final boolean onKeyDown(int keyCode , KeyEvent event)
    {
        // Only the first visible view in the order license, log list, FTP editor, server list is
        // closed per press; for any other key, or when none is visible, the default handling runs.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(licenseView != null && licenseView.getVisibility() == View.VISIBLE){
                View backBtn = licenseView.findViewById(R.id.license_back_btn);
                backBtn.performClick();
                return false;
            }
            else if(logListView != null && logListView.getVisibility() == View.VISIBLE){
                View backBtn = logListView.findViewById(R.id.log_list_back_btn);
                backBtn.performClick();
                return false;
            }
            else if(ftpSettingView != null && ftpSettingView.getVisibility() == View.VISIBLE){
                View backBtn = ftpSettingView.findViewById(R.id.ftp_setting_back_btn);
                backBtn.performClick();
                return false;
            }
            else if(serverListView != null && serverListView.getVisibility() == View.VISIBLE){
                View backBtn = serverListView.findViewById(R.id.server_list_view_back_image);
                backBtn.performClick();
                return false;
            }
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A file-picker result, request code 1, is forwarded only while the FTP editor exists and
        // only if FilePicker has a listener set.
        if (resultCode == Activity.RESULT_OK)
        {
            if(requestCode == 1 && ftpSettingView != null)
            {
                FilePicker.OnResultListener listener = FilePicker.instance.listener;
                if(listener != null){
                    listener.onResult(data);
                }
            }
        }
        else if(resultCode ==  Activity.RESULT_CANCELED)
        {
            // Any cancelled result, whatever its request code, releases the settingOpened guard.
            settingOpened = false;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only while permissionHandler is showing: a grant of the first permission for this
        // request dismisses it, and only if checkLocationService also returns true.
        if(permissionHandler != null && permissionHandler.isShowing()) {
            if (requestCode == 268500977) {
                if (grantResults.length > 0
                        // Permission is granted by Activity.
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MessageManager mgr = MessageManager.getInstance();
                    boolean permission = mgr.checkLocationService(this);
                    if (permission) {
                        permissionHandler.dismiss();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void addSettingView(FtpPresetStore.PresetEntry entry, boolean editable, ArrayList<FtpPresetStore.PresetEntry> servers)
    {
        // Any previous editor is detached and dropped first, so at most one FtpSettingView is
        // kept; the new one is added last to the frame.
        ViewGroup frame = (ViewGroup)findViewById(R.id.setting_activity_frame);

        if(ftpSettingView != null){
            if(ftpSettingView.getParent() != null){
                frame.removeView(ftpSettingView);
            }
            ftpSettingView = null;
        }

        ServerSettingCallback listener = new ServerSettingCallback();

        ftpSettingView = new FtpSettingView(this, entry, editable, servers, listener);
        frame.addView(ftpSettingView);
    }

    /**
     * The preset editor's listener (FtpSettingView.listener): onClose ends the editor, and
     * refreshes the server list when the preset was saved.
     */
    public final class ServerSettingCallback implements FtpSettingView.SettingChangeListener {
        public final CCAppSettingActivity activity = CCAppSettingActivity.this;

        public void onClose(boolean canceled) {
            // Saving reloads the list, so serverListView must exist here. With more than one
            // server the current index is set again, with exactly one the only entry is selected,
            // and with none nothing is selected.
            if (!canceled) {
                serverListView.updateList();
                // Automatically select server.
                if(serverListView.getServerList().size() > 1){
                    serverListView.setCurrentIndex(serverListView.getCurrentIndex());
                }else if(serverListView.getServerList().size() == 1){
                    serverListView.setCurrentIndex(0);
                }
            }
            // The editor is removed whether or not it was saved, and the field is cleared so that
            // the Back key and onActivityResult no longer see it.
            ViewGroup rootView = (ViewGroup) findViewById(R.id.setting_activity_frame);
            rootView.removeView(ftpSettingView);
            ftpSettingView = null;

        }
    }

    public final void showServerList()
    {
        // Returns at once while the guard is set, so repeated calls add only one list.
        if(settingOpened){
            return;
        }
        else{
            settingOpened = true;
        }

        ViewGroup rootView = (ViewGroup)findViewById(R.id.setting_activity_frame);

        // A previous list view, if any, is detached and replaced by a new one.
        if(serverListView != null){
            if(serverListView.getParent() != null){
                rootView.removeView(serverListView);
            }
            serverListView = null;
        }
        serverListView = new ServerListView(this);
        serverListView.setCloseCallback(new ServerListView.CloseCallback() {
            @Override
            public void serverCloseClicked()
            {
                // In the transfer scene the settings view is hidden, so closing the list closes
                // the whole screen; otherwise the list is removed, the settings view refreshed and
                // the guard cleared.
                if (transferScene) {
                    finish();
                } else {
                    ViewGroup frame = (ViewGroup) findViewById(R.id.setting_activity_frame);
                    frame.removeView(serverListView);
                    serverListView = null;
                    if (settingView != null) {
                        settingView.refresh();
                    }
                    settingOpened = false;
                }
            }
        });

        rootView.addView(serverListView);
    }

    /**
     * MessageManager calls createView to build the agreement dialog and onDismiss to attach its
     * listener and show it under the tag that onCreate looks for.
     */
    public MessageManager.BaseMessageHandler analyticsAgreementHandler = new MessageManager.BaseMessageHandler() {
        AgreementDialog dialog;
        @Override
        public Object createView(DialogMessage message) {
            dialog = new AgreementDialog(CCAppSettingActivity.this);
            return dialog;
        }

        @Override
        public void onDismiss(DialogMessage message) {
            dialog.listener = new AgreementDialog.AgreementListener() {
                @Override
                public void onResult(boolean accepted, boolean sent) {
                    dialog = null;
                    MessageManager mm = MessageManager.getInstance();
                    mm.removeMessage(MessageId.MSG_ID_ANALYTICS_AGREEMENT_VIEW);
                    // When the result was not already sent, the stored agreement is true only for
                    // an acceptance outside the China locale; for example, accepting in that
                    // locale stores false.
                    if(!sent) {
                        boolean agree = false;
                        if( accepted ) { // agreed
                            AppSystemHelper helper = AppSystemHelper.getInstance();
                            agree = !helper.isChinaLocale();
                        }
                        AppSettings setting = AppSettings.INSTANCE;
                        setting.setAnalyticsFirebaseAgreed(agree);
                        settingView.refresh();  // 同意ボタンステータス更新
                    }
                }
            };
            AppSystemHelper helper = AppSystemHelper.getInstance();
            String cookieAgreement = helper.getCookieAgreementBody();
            dialog.message = cookieAgreement;
            // [Activation] Analytics agreement dialog
            dialog.showDialog(R.string.str_cookie_title, 0, R.string.str_eula_agree, R.string.str_eula_not_agree,
                    false, false, getFragmentManager(), "ANALYTICS_AGREEMENT_DIALOG");
        }
    };
    /**
     * Builds and shows the about dialog; onConfirm removes its message, while onFailed only shows
     * the browser error message and does not remove the message.
     */
    public MessageManager.BaseMessageHandler aboutHandler = new MessageManager.BaseMessageHandler() {
        AboutDialog dialog;
        @Override
        public Object createView(DialogMessage message) {
            dialog = new AboutDialog(CCAppSettingActivity.this, true);
            return dialog;
        }

        @Override
        public void onDismiss(DialogMessage message) {
            dialog.listener = new AboutDialog.AboutListener() {
                @Override
                public void onConfirm() {
                    dialog = null;
                    MessageManager mm = MessageManager.getInstance();
                    mm.removeMessage(MessageId.MSG_ID_TOP_APP_OVERVIEW_VIEW);
                }

                @Override
                public void onFailed() {
                    Resources res = getResources();
                    String message = res.getString(R.string.str_browser_setting_error_message);
                    ShowMessageDialogTask eulaTask = new ShowMessageDialogTask(message, CCAppSettingActivity.this);
                    runOnUiThread(eulaTask);
                }
            };
            // [About] Show dialog
            dialog.showDialog(R.string.str_common_ok, false, false, getFragmentManager(),
                    "ABOUT_DIALOG_TAG");
        }
    };
    /**
     * Builds and shows the caution dialog; its result flags are not used, and any answer just
     * removes the caution message.
     */
    public MessageManager.BaseMessageHandler cautionHandler = new MessageManager.BaseMessageHandler() {
        CautionDialog dialog;
        @Override
        public Object createView(DialogMessage message) {
            dialog = new CautionDialog();
            return dialog;
        }

        @Override
        public void onDismiss(DialogMessage message) {
            dialog.listener = new CautionDialog.CautionListener() {
                @Override
                public void onResult(boolean isNotNeedCheck, boolean cancel) {
                    dialog = null;
                    MessageManager mm = MessageManager.getInstance();
                    mm.removeMessage(MessageId.MSG_ID_TOP_CAUTION_VIEW);
                }
            };
            // [Caution] dialog
            dialog.showDialog(R.string.str_about_note_title, R.string.str_common_ok,false, false,
                    getFragmentManager(), "CAUTION_DIALOG_TAG");
        }
    };

    public static final int DEFAULT_CODE = 0;

    public View licenseView = null;
    public TransferLogView logListView = null;
    /**
     * Non-null only while the FTP editor is attached: set in addSettingView and cleared when its
     * callback closes it.
     */
    public FtpSettingView ftpSettingView = null;
    public CommonDialog ftpTask = null;

    /**
     * Checked in onRequestPermissionsResult; dismissed there once the permission and location
     * checks pass.
     */
    public CommonDialog permissionHandler = null;

    public CommonDialog logTask = null;
    public CCAppSettingView settingView = null;
    /**
     * Set from the isTransferSettingScene extra in onCreate; decides whether closing the server
     * list finishes the activity.
     */
    public boolean transferScene;
    /**
     * Non-null while a server list is shown; the close callback clears it outside the transfer
     * scene.
     */
    public ServerListView serverListView;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guard for showServerList; it is cleared in onCreate, onActivityResult and the close
     * callback.
     */
    public boolean settingOpened = false;
    public CommonDialog pendingTask = null;
}
