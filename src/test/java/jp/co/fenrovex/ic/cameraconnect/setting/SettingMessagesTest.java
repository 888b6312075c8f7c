/*
 * Opens a new CCAppSettingActivity for each test with the MessageManager and MessageQueue
 * singletons cleared, then clicks settings rows by groupId: row 2 opens the connection dialog,
 * where choosing wireless through the camera's access point and pressing OK starts the location
 * checks, and row 14 opens the caution dialog. Location state, permissions and rationale flags are
 * set through Robolectric shadows before each check. The tests then read the latest dialog's
 * message and buttons and the activities the application was asked to start.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.CautionDialog;
import app.dialog.MessageManager;
import app.dialog.MessageQueue;
import app.dialog2.AppSettings;
import app.dialog2.ListEntry;
import app.setting.ConnectionSettingView;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen's messages: the location checks that wireless through the camera's access
 * point runs on OK of the connection dialog, and the caution dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingMessagesTest {
    private CCAppSettingActivity settings;
    private Application app;

    @Before
    public void open() {
        // Cleared before the activity is built so this test starts with no message state left in
        // these static fields.
        MessageManager.instance = null;
        MessageQueue.instance = null;
        app = RuntimeEnvironment.getApplication();
        // setup takes the activity through create, start and resume, so the settings list is ready
        // before the first click.
        settings = Robolectric.buildActivity(CCAppSettingActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int groupId) {
        // Clicks every item with the given groupId, then idles once so the dialog or view it opens
        // is up.
        for (ListEntry entry : settings.settingView.getItems()) {
            if (entry.groupId == groupId) {
                settings.settingView.onItemClick(entry);
            }
        }
        idle();
    }

    private static AlertDialog shown() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int which) {
        shown().getButton(which).performClick();
        idle();
    }

    /** Picks wireless through the camera's access point in the connection dialog and presses OK. */
    private void chooseCameraAccessPoint() {
        click(2);
        // After click(2) the permission handler holds the connection dialog's view, which the test
        // casts to reach its controls.
        ConnectionSettingView view = (ConnectionSettingView) settings.permissionHandler.view;
        // The wireless toggle is switched on first, then the access-point radio is chosen, before
        // OK is pressed.
        view.wirelessToggle.performClick();
        view.wirelessApRadio.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private String shownText(int id) {
        // android.R.id.message is the standard message view of an AlertDialog.
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    @Test
    public void locationOffOpensTheLocationSettingsUntilSilenced() {
        // The location manager reports location off, which the OK of the connection dialog must
        // notice.
        shadowOf((LocationManager) settings.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        chooseCameraAccessPoint();
        assertTrue(shown().isShowing());
        assertEquals(settings.getString(R.string.str_common_location_off_wifissid_android), shownText(android.R.id.message));
        assertEquals(settings.getString(R.string.str_common_setting), shown().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((CheckBox) shown().findViewById(R.id.message_check)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button, labelled with the setting string, starts the system location
        // settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // "Don't show again": the next OK closes with no message.
        chooseCameraAccessPoint();
        // The latest dialog is the closed one, so no new message was shown.
        assertFalse(shown().isShowing());
    }

    @Test
    public void locationPermissionIsRequestedThenExplained() {
        shadowOf((LocationManager) settings.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        chooseCameraAccessPoint();
        // With location on and no permission granted, OK asks for fine location; the request code
        // is checked as it stands.
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(268500977, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // Refused before: the message explains and opens the app's settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        chooseCameraAccessPoint();
        assertEquals(settings.getString(R.string.str_common_permission_location_wifissid_android), shownText(android.R.id.message));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        // The intent's data is this application's package URI, so the app details screen opens for
        // it.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());

        // Approximate location only: the precise one is asked for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        chooseCameraAccessPoint();
        assertEquals(settings.getString(R.string.str_common_permission_accuracy_location_wifissid_android), shownText(android.R.id.message));
    }

    /**
     * Opens the caution dialog through row 14 and finds it by its fragment tag; the assertion
     * fails if it is not showing.
     */
    private Dialog caution() {
        click(14);
        Dialog caution = ((CautionDialog) settings.getFragmentManager().findFragmentByTag("CAUTION_DIALOG_TAG")).dialog;
        assertTrue(caution.isShowing());
        return caution;
    }

    @Test
    public void cautionClosesOnOkAndOnBack() {
        Dialog caution = caution();
        assertEquals(settings.getString(R.string.str_about_note_title),
                ((TextView) caution.findViewById(R.id.message_caution_title)).getText().toString());
        TextView ok = caution.findViewById(R.id.message_caution_ok_btn);
        assertEquals(settings.getString(R.string.str_common_ok), ok.getText().toString());
        ok.performClick();
        idle();
        assertFalse(caution.isShowing());

        // Each close frees the screen: it opens again, closes with the back key, and again.
        caution = caution();
        // cancel acts like the back key on the dialog.
        caution.cancel();
        idle();
        assertFalse(caution.isShowing());
        // A third open asserts the dialog shows again, which checks that the back-key close freed
        // the screen too.
        caution();
    }
}
