/*
 * Shows a settings prompt for a recording permission and handles the reply. createView uses the
 * message's detail as the dialog text and, when a title is given, adds a checkbox labelled with
 * that title. handleResult opens settings screen 1 on OK and, if a checkbox was shown, saves its
 * inverted state under the record-permission preference key.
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
 * RecordPermissionMessage
 * Permission confirmation screen display
 */
public final class RecordPermissionMessage extends MessageManager.BaseMessageHandler {

    /**
     * Set only when createView builds the checkbox view and never cleared otherwise, so a later
     * call without a title keeps the earlier checkbox.
     */
    public CheckBox checkBox = null;

    @Override
    public final Object createView(final DialogMessage m) {

        Object alert = null;
        CommonDialog cd = null;
        Context context = null;

        HashMap<DialogMessage.MessageKey, Object> values = m.values;
        if (values != null) {
            // If the values map is null, context stays null and is still passed to inflate and
            // showMessage.
            context = (Context)values.get(DialogMessage.MessageKey.MESSAGE_CONTEXT);
        }

        cd = new CommonDialog(null);

        // A non-null title switches to the custom layout, where the title becomes the checkbox
        // label rather than a heading.
        if( m.getTitle() != null ){
            //not default UI
            View v = View.inflate(context, R.layout.message_common, null);
            // title
            View titleLayout = v.findViewById(R.id.message_title);
            titleLayout.setVisibility(View.GONE);

            // text
            View text = v.findViewById(R.id.message_text);
            text.setVisibility(View.GONE);

            TextView tv = ((TextView)v.findViewById(R.id.message_check));
            tv.setText(m.getTitle());
            checkBox = (CheckBox)v.findViewById(R.id.message_check);

            // The detail text is the dialog message in both branches; only the custom view
            // differs.
            cd.showMessage(context, v, null, m.getDetail(), R.string.str_common_setting, R.string.str_common_close, true, true);
        }else{
            cd.showMessage(context, null, null, m.getDetail(), R.string.str_common_setting, R.string.str_common_close, true, true);
        }

        alert = cd;

        return alert;
    }

    @Override
    public final boolean handleResult(final DialogMessage message) {
        // check button
        CommonDialog.ButtonResult result = message.getResult();
        if (result == CommonDialog.ButtonResult.OK){
            AppSystemHelper.getInstance().openSettings(1, CCApp.getInstance().getApplicationContext());
        }

        // check box
        if(checkBox != null) {
            AppSettings settings = AppSettings.INSTANCE;
            // Checked saves false and unchecked saves true, so the flag reads as whether to show
            // this dialog again.
            boolean show = !(checkBox.isChecked());
            SharedPreferences.Editor editor = settings.editor;
            if (editor != null) {
                editor.putBoolean("DISP_RECORD_PERMISSION_DIALOG_MESSAGE", show);
                settings.editor.commit();
            }
        }
        // Returns false in every case.
        return false;
    }
}
