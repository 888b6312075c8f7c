package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog2.AppSettings;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The location checks and the microphone message: system requests, settings screens, "don't show again". */
@RunWith(RobolectricTestRunner.class)
public class PermissionMessagesTest {

    /** Records the permission results the checks hand to the screen. */
    public static class Screen extends Activity {
        public final StringBuilder results = new StringBuilder();
        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] grants) {
            results.append(code).append(grants.length == 1 && grants[0] == 0 ? " granted;" : " refused;");
        }
    }

    private Screen activity;
    private Application app;
    private MessageManager mm;

    @Before
    public void setUp() {
        MessageManager.instance = null;
        MessageQueue.instance = null;
        activity = Robolectric.buildActivity(Screen.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        app = activity.getApplication();
        AppSettings.INSTANCE.init(app);
        mm = MessageManager.getInstance();
    }

    private static AlertDialog shown() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationOffOpensTheLocationSettingsAndCanBeSilenced() {
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        assertFalse(mm.checkLocationService(activity));
        AlertDialog d = shown();
        assertEquals(activity.getString(R.string.str_common_location_off_wifissid_android),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        ((CheckBox) d.findViewById(R.id.message_check)).setChecked(true);
        press(d, AlertDialog.BUTTON_POSITIVE);

        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(AppSettings.INSTANCE.prefs.getBoolean("DISP_LOCATION_SERVICE_DIALOG_MESSAGE", true));
        mm.checkLocationService(activity);
        assertFalse(MessageManager.isQueueNotEmpty());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        assertTrue(mm.checkLocationService(activity));
    }

    @Test
    public void locationPermissionIsRequestedOrReportedAsGranted() {
        assertFalse(mm.checkLocationPermission(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(268500977, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(mm.checkLocationPermission(activity));
        assertEquals("268500977 granted;", activity.results.toString());
    }

    @Test
    public void recordPermissionMessageOpensTheAppSettings() {
        assertFalse(MessageManager.requestPermission(268500978, activity, Manifest.permission.RECORD_AUDIO));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Refused before: the app explains first, as the voice-memo button does.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertTrue(MessageManager.requestPermission(268500978, activity, Manifest.permission.RECORD_AUDIO));
        assertTrue(mm.registerEntry(MessageId.MSG_ID_MESSAGE_RECORD_CERTIFICATION, Priority.PRIORITY_MID, mm.messageCallback));
        DialogMessage msg = new DialogMessage(MessageId.MSG_ID_MESSAGE_RECORD_CERTIFICATION);
        msg.setTexts(activity.getString(R.string.str_common_permission_record_android), "", "");
        msg.setContext(activity);
        assertTrue(mm.enqueue(msg, MessageManager.isQueueNotEmpty(), false));

        AlertDialog d = shown();
        assertEquals(activity.getString(R.string.str_common_permission_record_android),
                ((TextView) d.findViewById(R.id.message_text)).getText().toString());
        assertEquals(activity.getString(R.string.str_common_setting), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        assertFalse(MessageManager.isQueueNotEmpty());
    }
}
