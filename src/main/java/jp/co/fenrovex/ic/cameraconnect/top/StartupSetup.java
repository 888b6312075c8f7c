/*
 * Finishes top-screen startup once the activation status response arrives. If the app is not
 * activated and an auth error is flagged, it queues an activation error dialog and stops with the
 * top layout still hidden. Otherwise it builds and shows the top view, saves a launch flag and
 * fills in a region setting if none is set. It then refreshes the view and starts monitoring. Both
 * paths dismiss the processing dialog.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.SharedPreferences;
import android.view.View;

import activation.ActivationStatusRequester;
import activation.SasSettings;
import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;
import app.dialog2.AppSettings;
import notifier.ActivationNotifier;
import app.system.AppSystemHelper;

import jp.co.fenrovex.ic.mft.R;

public final class StartupSetup extends ActivationStatusRequester {
    public final CCTopActivity activity;

    public StartupSetup(CCTopActivity activity2) {
        activity = activity2;
    }

    @Override // activation.ActivationStatusRequester
    public final void onResponse(int what, String response) {
        // The base handler runs before the activation checks below.
        super.onResponse(what, response);
        if (!ActivationNotifier.isActivated() && SasSettings.instance.authError) {
            // SAS error
            CCTopActivity activity2 = this.activity;
            // No error dialog is queued while paused or while the activity already holds one.
            if (!activity2.isPaused && activity2.activationErrorDialog == null) {
                MessageManager messageManager = MessageManager.getInstance();
                MessageId messageId = MessageId.MSG_ID_SAS_ACTIVATION_ERROR_DIALOG;
                // The error dialog is registered at assert priority, above the mid priority the
                // top screen's other dialogs in this package use.
                if (messageManager.registerEntry(messageId, Priority.PRIORITY_ASSERT, activity2.activationErrorCallback)) {
                    DialogMessage messageObject = new DialogMessage(messageId);
                    // Enqueue message into the queue
                    messageManager.enqueue(messageObject, false, false);
                }
            }

            // hide processing dialog
            this.activity.dismissProcessingDialog(null);
            // On this path initTopView is not called and the top layout is never made visible.
            return;
        }

        // hide processing dialog
        this.activity.dismissProcessingDialog(null);

        // The view is initialised before its layout is made visible.
        this.activity.initTopView();

        this.activity.findViewById(R.id.cc_top_layout).setVisibility(View.VISIBLE);
        // save launch flag
        AppSettings appSettings = AppSettings.INSTANCE;
        SharedPreferences.Editor editor = appSettings.editor;
        // With no editor the flag is simply not saved; later writes in this method are skipped the
        // same way.
        if (editor != null) {
            editor.putBoolean("APP_LAUNCH", true);
            appSettings.editor.commit();
        }

        // When getSasLocale returns "NONE", a value is picked from the device locale. For example,
        // a China locale stores "CHINA" and any other stores "WORLD_WIDE".
        if (appSettings.getSasLocale().equals("NONE")) {
            if (AppSystemHelper.isChinaLocale()) {
                SharedPreferences.Editor editor2 = appSettings.editor;
                if (editor2 != null) {
                    editor2.putString("SET_SAS_LOCALE", "CHINA");
                    appSettings.editor.commit();
                }
            } else {
                SharedPreferences.Editor editor3 = appSettings.editor;
                if (editor3 != null) {
                    editor3.putString("SET_SAS_LOCALE", "WORLD_WIDE");
                    appSettings.editor.commit();
                }
            }
        } else {
            appSettings.getSasLocale();
        }
        // The view is refreshed with the saved settings before monitoring starts.
        this.activity.refreshTopView();
        this.activity.startMonitoring();
    }
}
