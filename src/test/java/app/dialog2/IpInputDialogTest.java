package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.MessageManager;
import app.dialog.MessageQueue;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The camera address entry of the top screen, with its checks of an empty or wrong address. */
@RunWith(RobolectricTestRunner.class)
public class IpInputDialogTest {

    @Test
    public void readsTheAddressAndFlagsEmptyOrWrongParts() {
        MessageManager.instance = null;
        MessageQueue.instance = null;
        // The top screen as StartupSetup leaves it after a pass (no network: no licence request).
        AppSettings.INSTANCE.editor.putBoolean("APP_PRIVACY_POLICY_ALREADY_SHOWN", true).commit();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CCTopActivity activity = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        activity.messageDialog.dialog.dismiss();
        activity.initTopView();

        activity.findViewById(R.id.top_wifi_input_ip_address_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        IpInputDialog entry = activity.ipInputView;
        TextView error = entry.findViewById(R.id.ip_input_dialog_err_text);
        EditText[] parts = {entry.ipPart1, entry.ipPart2, entry.ipPart3, entry.ipPart4};
        String[] typed = {"192", "168", "010", ""};
        for (int i = 0; i < 4; i++) {
            parts[i].requestFocus();
            parts[i].setText(typed[i]);
        }
        assertNull(entry.getInputIpAddr());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isShowing());
        assertEquals(activity.getString(R.string.str_top_dialog_input_insufficient_err_message), error.getText().toString());

        parts[3].setText("300");
        parts[2].requestFocus();
        assertEquals(activity.getString(R.string.str_top_dialog_input_value_err_message), error.getText().toString());
        // OK keeps the dialog open and starts no connect.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isShowing());
        assertFalse(activity.connectionView.connecting);

        parts[3].requestFocus();
        parts[3].setText("25");
        parts[2].requestFocus();
        assertEquals("", error.getText().toString());
        assertEquals("192.168.10.25", entry.getInputIpAddr());

        shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertNull(activity.ipAddressDialog);
    }
}
