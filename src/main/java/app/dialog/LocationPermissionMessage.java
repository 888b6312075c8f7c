/*
 * Builds a location-permission or location-service prompt chosen by a string resource id, and acts
 * on the user's answer. createView maps the id to the dialog text, decides whether an opt-out
 * checkbox is shown, and picks whether OK opens settings screen 5 or 1, storing those choices in
 * the public fields. handleResult reads the same fields, so it relies on createView having run on
 * this instance first. On OK it opens the chosen settings screen, and for three ids it saves the
 * checkbox state to shared preferences as a show-again flag.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.mft.R;

import app.dialog2.AppSettings;
import app.dialog2.CommonDialog;
import app.system.AppSystemHelper;

/***************************************************************************************************
 * LocationPermissionMessage
 * Permission confirmation screen display
 */

public final class LocationPermissionMessage extends MessageManager.BaseMessageHandler {

    /**
     * Set by createView from the resource id: true only for the enable_location_ble_wifi and
     * location_off_wifissid ids, which makes OK open settings screen 5 instead of 1.
     */
    public Boolean isPermissionType = false;
    /**
     * Copy of the id that built the dialog; handleResult compares it against the ids whose
     * checkbox state is saved.
     */
    public int messageResId = 0;
    /**
     * Non-null only when the last createView showed a checkbox; handleResult uses null to skip
     * saving anything.
     */
    public CheckBox checkBox = null;


    @Override
    public final Object createView(final DialogMessage m) {

        Object alert = null;
        CommonDialog cd = null;
        Context context = null;
        // The context comes from the values map; if the map is null, context stays null and is
        // still passed to inflate and showMessage.
        HashMap<DialogMessage.MessageKey, Object> values = m.values;

        if (values != null){
            context = (Context)values.get(DialogMessage.MessageKey.MESSAGE_CONTEXT);
        }

        cd = new CommonDialog(null);
        String messageTitle = null;

        // Cleared first so that handleResult does not read a checkbox left over from an earlier
        // dialog on this instance.
        checkBox = null;
        // MESSAGE_PERMISSION_ALERT_ID must be set to a resource id; a missing value fails when it
        // is unboxed. Every caller in MessageManager sets it.
        int resId = (int)m.getValue(DialogMessage.MessageKey.MESSAGE_PERMISSION_ALERT_ID);
        messageResId = resId;
        String checkboxLabel = null;
        // Each branch uses the id's own string as the dialog text. Five of the seven ids also get
        // the opt-out label; the gps and ble ids do not. An id of 0, or one not listed, leaves
        // messageTitle null, shows no checkbox, and leaves isPermissionType as the previous call
        // set it.
        if (resId != 0) {
            if( resId == R.string.str_common_permission_location_ble_wifi_android ){
                isPermissionType = false;
                messageTitle = CCApp.getInstance().getString(R.string.str_common_permission_location_ble_wifi_android);
                checkboxLabel = CCApp.getInstance().getString(R.string.str_common_no_dialog_future);

            }else if( resId == R.string.str_common_permission_location_gps_android) {
                isPermissionType = false;
                messageTitle = CCApp.getInstance().getString(R.string.str_common_permission_location_gps_android);

            }else if( resId == R.string.str_common_permission_location_ble_android) {

                isPermissionType = false;
                messageTitle = CCApp.getInstance().getString(R.string.str_common_permission_location_ble_android);

            }else if( resId == R.string.str_common_enable_location_ble_wifi_android) {
                isPermissionType = true;
                messageTitle = CCApp.getInstance().getString(R.string.str_common_enable_location_ble_wifi_android);
                checkboxLabel = CCApp.getInstance().getString(R.string.str_common_no_dialog_future);

            }else if( resId == R.string.str_common_location_off_wifissid_android) {

                isPermissionType = true;
                messageTitle = CCApp.getInstance().getString(R.string.str_common_location_off_wifissid_android);
                checkboxLabel = CCApp.getInstance().getString(R.string.str_common_no_dialog_future);

            }else if( resId == R.string.str_common_permission_location_wifissid_android) {

                isPermissionType = false;
                messageTitle = CCApp.getInstance().getString(R.string.str_common_permission_location_wifissid_android);
                checkboxLabel = CCApp.getInstance().getString(R.string.str_common_no_dialog_future);

            }else if( resId == R.string.str_common_permission_accuracy_location_wifissid_android) {

                isPermissionType = false;
                messageTitle = CCApp.getInstance().getString(R.string.str_common_permission_accuracy_location_wifissid_android);
                checkboxLabel = CCApp.getInstance().getString(R.string.str_common_no_dialog_future);
            }
        }

        // チェックボックス
        if(checkboxLabel != null){

            // Reuses the common message layout with its title and text hidden, so the only visible
            // part of the custom view is the checkbox labelled with checkboxLabel.
            View v = View.inflate(context, R.layout.message_common, null);
            // title
            View titleLayout = v.findViewById(R.id.message_title);
            titleLayout.setVisibility(View.GONE);

            // text
            View text = v.findViewById(R.id.message_text);
            text.setVisibility(View.GONE);

            // message_check is cast to TextView to set the label and to CheckBox to keep for
            // handleResult; CheckBox extends TextView, so both casts refer to the same view.
            TextView tv = ((TextView)v.findViewById(R.id.message_check));
            tv.setText(checkboxLabel);
            checkBox = (CheckBox)v.findViewById(R.id.message_check);

            // Same button labels and flags as the branch without a checkbox; only the custom view
            // differs.
            cd.showMessage(context, v, null, messageTitle, R.string.str_common_setting, R.string.str_common_close, true, true);
        }
        // チェックボックスなし
        else{
            cd.showMessage(context, null, null, messageTitle, R.string.str_common_setting, R.string.str_common_close, true, true);
        }


        alert = cd;

        return alert;
    }

    @Override
    public final boolean handleResult(final DialogMessage message) {

        // check button
        CommonDialog.ButtonResult result = message.getResult();
        if (result == CommonDialog.ButtonResult.OK){
            // isPermissionType comes from the last createView call, so the screen opened matches
            // the id that was shown.
            if(isPermissionType == true){

                AppSystemHelper.getInstance().openSettings(5, CCApp.getInstance().getApplicationContext());

            }else{
                // check permission
                AppSystemHelper.getInstance().openSettings(1, CCApp.getInstance().getApplicationContext());
            }
        }

        // check box
        if(checkBox != null) {
            // Only the three ids below save the checkbox state. A checked box stores false under
            // the key that MessageManager reads before queueing that dialog.
            if (messageResId != 0) {
                if (messageResId == R.string.str_common_permission_location_wifissid_android) {
                    AppSettings settings = AppSettings.INSTANCE;
                    // The stored value is the inverse of the box: checked saves false, unchecked
                    // saves true.
                    boolean show = !(checkBox.isChecked());
                    SharedPreferences.Editor editor = settings.editor;
                    if (editor != null) {
                        editor.putBoolean("DISP_LOCATION_PERMISSION_DIALOG_MESSAGE", show);
                        // commit writes the preference synchronously before handleResult returns.
                        settings.editor.commit();
                    }
                }
                if (messageResId == R.string.str_common_permission_accuracy_location_wifissid_android) {
                    AppSettings settings = AppSettings.INSTANCE;
                    boolean show = !(checkBox.isChecked());
                    SharedPreferences.Editor editor = settings.editor;
                    if (editor != null) {
                        editor.putBoolean("DISP_ACCURACY_LOCATION_PERMISSION_DIALOG_MESSAGE", show);
                        settings.editor.commit();
                    }
                }
                if (messageResId == R.string.str_common_location_off_wifissid_android) {
                    AppSettings settings = AppSettings.INSTANCE;
                    boolean show = !(checkBox.isChecked());
                    SharedPreferences.Editor editor = settings.editor;
                    if (editor != null) {
                        editor.putBoolean("DISP_LOCATION_SERVICE_DIALOG_MESSAGE", show);
                        settings.editor.commit();
                    }
                }
            }
        }

        // Always false, whatever the button or checkbox state.
        return false;
    }
}
