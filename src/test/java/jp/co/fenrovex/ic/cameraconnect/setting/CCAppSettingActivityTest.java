/*
 * Robolectric tests of the settings activity, driving its list rows by group id rather than by
 * position. open builds and resumes the activity, then idles the main looper. row and click scan
 * the adapter for the ListEntry with a matching groupId and bind a fresh view, and detail reads
 * the row's detail text from that view. dialog, press and shows act on the latest dialog. Results
 * are checked in AppSettings.INSTANCE.prefs, in activity fields that hold the open dialog
 * (permissionHandler, logTask), and in fragments found by tag. Teardown finishes any activity a
 * test left open.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.AgreementDialog;
import app.dialog2.AppSettings;
import app.dialog2.ListEntry;
import app.setting.ConnectionSettingView;
import app.setting.IptcOutputModeView;

import com.fenrovex.eos.EOSCore;

import java.util.Locale;

import jp.co.fenrovex.ic.cameraconnect.sas.LogoutActivity;
import jp.co.fenrovex.ic.mft.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen as the top screen opens it: each row does what the user asks of it. */
@RunWith(RobolectricTestRunner.class)
public class CCAppSettingActivityTest {

    /**
     * The activity opened most recently; open replaces it, and close finishes it.
     */
    CCAppSettingActivity activity;

    @After
    public void close() {
        // Tests that already finished the screen are skipped; idle runs the finish's posted
        // lifecycle work.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            idle();
        }
    }

    CCAppSettingActivity open(Intent intent) {
        // setup runs create, start, postCreate, resume and visible; idling then drains work that
        // the screen posts while opening.
        activity = Robolectric.buildActivity(CCAppSettingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    CCAppSettingActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), CCAppSettingActivity.class));
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI work is done before a test looks
        // at views or dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        return AppSettings.INSTANCE.prefs;
    }

    /** The bound row of this group id (its detail filled as the list draws it). */
    View row(int groupId) {
        // Binds with a null convertView, so a new view is filled from the adapter's current data;
        // returns the first match, or null, which makes detail throw.
        ListAdapter adapter = activity.settingView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ListEntry) adapter.getItem(i)).groupId == groupId) {
                return adapter.getView(i, null, activity.settingView);
            }
        }
        return null;
    }

    void click(int groupId) {
        ListAdapter adapter = activity.settingView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ListEntry) adapter.getItem(i)).groupId == groupId) {
                // The position is passed as the id as well; a click on a row that opens nothing
                // still idles.
                activity.settingView.performItemClick(adapter.getView(i, null, activity.settingView), i, i);
                idle();
                return;
            }
        }
        // A missing group id fails with its number instead of passing silently.
        throw new AssertionError("no row " + groupId);
    }

    String detail(int groupId) {
        return ((TextView) row(groupId).findViewById(R.id.setting_list_item_detail_text)).getText().toString();
    }

    static AlertDialog dialog() {
        // Casts whatever dialog was shown last, so a non-appcompat dialog would throw
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Whether a shown dialog shows this text somewhere. */
    static boolean shows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Searching the whole decor view finds the text whichever child shows it; a hidden or
        // missing dialog gives false.
        return d != null && d.isShowing() && contains(d.getWindow().getDecorView(), text);
    }

    static boolean contains(View v, String text) {
        // A depth-first search with substring matching, so a shorter text matches any view that
        // contains it.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void backFinishesAndTheTransferSceneOpensOnTheServerList() {
        open().findViewById(R.id.setting_toolbar_home_back).performClick();
        assertTrue(activity.isFinishing());

        // With this extra, the screen opens on the server list and hides the settings list.
        open(new Intent(RuntimeEnvironment.getApplication(), CCAppSettingActivity.class)
                .putExtra("isTransferSettingScene", true));
        assertEquals(View.GONE, activity.settingView.getVisibility());
        assertNotNull(activity.serverListView.getParent());
        // The system back key goes to the server list's back, which ends the screen here.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowsShowTheDefaults() {
        open();
        // The default name is "MFT " plus Build.MODEL, the model reported by the test environment.
        assertEquals("MFT " + Build.MODEL, detail(1));
        // The USB detail joins toggle and mode text with no separator, while the wireless detail
        // puts the mode in parentheses.
        assertEquals(activity.getString(R.string.str_appset_connection_mode_dialog_toggle_usb)
                + activity.getString(R.string.str_appset_connection_mode_dialog_item_usb_performance), detail(2));
        assertEquals(activity.getString(R.string.str_appset_iptc_output_mode_xmp), detail(3));
        assertEquals(activity.getString(R.string.str_eula_not_agree), detail(10));
    }

    @Test
    public void smartphoneNameIsCheckedSavedAndGivenToTheCameraCore() {
        open();
        click(1);
        EditText edit = dialog().findViewById(R.id.setting_dev_name_edit);
        // An empty name is refused: the dialog stays open.
        edit.setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog().isShowing());
        // A name not starting with a letter or digit is refused with the naming rule.
        edit.setText("_cam");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(R.string.str_appset_smartphone_name_rule),
                ((TextView) dialog().findViewById(R.id.setting_dev_info_text)).getText().toString());

        // A valid name closes the dialog and is written to three places: preferences, the camera
        // core's device model and the row.
        edit.setText("Studio1");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
        assertEquals("Studio1", prefs().getString("APP_SET_SMART_DEVICE_NAME", null));
        assertEquals("Studio1", EOSCore.INSTANCE.deviceModel);
        assertEquals("Studio1", detail(1));
    }

    @Test
    public void connectionTypeIsSaved() {
        open();
        // Wireless, through the camera's access point
        click(2);
        // The connection dialog is held in permissionHandler while open, and its content view is a
        // ConnectionSettingView.
        ConnectionSettingView view = (ConnectionSettingView) activity.permissionHandler.view;
        view.wirelessToggle.performClick();
        view.wirelessApRadio.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // APP_SET_MFT_CONNECTION_TYPE false means wireless, and WIRELESS_CONNECTION_MODE true
        // means the camera access point; the defaults passed would make a missing key fail.
        assertFalse(prefs().getBoolean("APP_SET_MFT_CONNECTION_TYPE", true));
        assertTrue(prefs().getBoolean("APP_SET_WIRELESS_CONNECTION_MODE", false));
        // Confirming releases the handler, so a later click(2) creates a new one.
        assertNull(activity.permissionHandler);
        assertEquals(activity.getString(R.string.str_appset_connection_mode_dialog_toggle_wireless) + "("
                + activity.getString(R.string.str_appset_connection_mode_dialog_item_camera_ap) + ")", detail(2));

        // USB, with the connectivity mode
        click(2);
        view = (ConnectionSettingView) activity.permissionHandler.view;
        view.usbToggle.performClick();
        view.usbConnectivityRadio.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("APP_SET_MFT_CONNECTION_TYPE", false));
        // The connectivity radio sets USB_COMPATIBLE_MODE true, together with the USB connection
        // type.
        assertTrue(prefs().getBoolean("USB_COMPATIBLE_MODE", false));
        assertEquals(activity.getString(R.string.str_appset_connection_mode_dialog_toggle_usb)
                + activity.getString(R.string.str_appset_connection_mode_dialog_item_usb_connectivity), detail(2));
    }

    @Test
    public void connectionToggleShownCheckedIsTheOneWhoseDetailShows() {
        open();
        // USB (MFT) is the saved default: its toggle is on next to its detail
        click(2);
        ConnectionSettingView view = (ConnectionSettingView) activity.permissionHandler.view;
        // The two toggles are exclusive, and each shows its own detail layout while checked.
        assertTrue(view.usbToggle.isChecked());
        assertFalse(view.wirelessToggle.isChecked());
        assertEquals(View.VISIBLE, view.findViewById(R.id.setting_connection_mode_usb_detail_layout).getVisibility());
        view.wirelessToggle.performClick();
        assertTrue(view.wirelessToggle.isChecked());
        assertFalse(view.usbToggle.isChecked());
        assertEquals(View.VISIBLE, view.findViewById(R.id.setting_connection_mode_wireless_detail_layout).getVisibility());
    }

    @Test
    public void iptcOutputModeIsSaved() {
        open();
        click(3);
        ((IptcOutputModeView) activity.logTask.view).xmpIimRadio.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // XMP+IIM is stored as 1 and XMP alone as 0; the default of -1 makes an unwritten key
        // fail.
        assertEquals(1, prefs().getInt("IPTC_OUTPUT_MODE", -1));
        assertEquals(activity.getString(R.string.str_appset_iptc_output_mode_xmp_iim), detail(3));

        click(3);
        ((IptcOutputModeView) activity.logTask.view).xmpRadio.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, prefs().getInt("IPTC_OUTPUT_MODE", -1));
    }

    @Test
    public void logoutHandsOnToTheSignOutScreen() throws Exception {
        open();
        click(12);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent started = null;
        // The sign-out screen starts from background work, so the test polls up to 100 times at 20
        // ms (about 2 s); if none starts, started is null and the next line throws.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(LogoutActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void linksOpenTheBrowserOrTellThatNoneIs() {
        open();
        click(13);
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://cam.start.example/S001/", update.getDataString());
        click(9);
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://global.example/en/privacy/apps.html", privacy.getDataString());

        // In China the cookie row gives way to the ICP number, which links to its register.
        activity.finish();
        Locale locale = Locale.getDefault();
        // Locale.setDefault changes the whole JVM, so it is restored in finally; the screen must
        // be opened inside so its list is built with the China locale, where group 15 exists.
        Locale.setDefault(Locale.CHINA);
        try {
            open();
            click(15);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("https://beian.miit.gov.cn",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // No browser: the message says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(9);
        assertTrue(shows(activity.getString(R.string.str_browser_setting_error_message)));
    }

    @Test
    public void messageResetShowsTheMessagesAgain() {
        open();
        // Only two flags are turned off; the reset must turn on these and also the accuracy flag,
        // which is read with a false default.
        prefs().edit().putBoolean("DISP_LOCATION_PERMISSION_DIALOG_MESSAGE", false)
                .putBoolean("DISP_LOCATION_SERVICE_DIALOG_MESSAGE", false).commit();
        click(4);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("DISP_LOCATION_PERMISSION_DIALOG_MESSAGE", false));
        assertTrue(prefs().getBoolean("DISP_ACCURACY_LOCATION_PERMISSION_DIALOG_MESSAGE", false));
        assertTrue(prefs().getBoolean("DISP_LOCATION_SERVICE_DIALOG_MESSAGE", false));
    }

    @Test
    public void versionAboutCautionAndLicences() {
        open();
        // The build number is read from assets/mft_build.xml.
        assertEquals("Version 1.5.0.20 (build 1)", detail(6));

        click(11);
        // The about and caution rows open dialog fragments found by their tags; each is dismissed
        // so it does not cover the next row.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ABOUT_DIALOG_TAG"));
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("ABOUT_DIALOG_TAG")).dismiss();
        idle();
        click(14);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("CAUTION_DIALOG_TAG"));
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("CAUTION_DIALOG_TAG")).dismiss();
        idle();

        click(8);
        // The licence text opens in place of the list, and back only hides it: the screen stays
        // open, unlike the back key in the transfer scene.
        assertEquals(View.VISIBLE, activity.licenseView.getVisibility());
        assertFalse(((TextView) activity.licenseView.findViewById(R.id.license_text)).getText().toString().trim().isEmpty());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.licenseView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void analyticsConsentIsStored() {
        open();
        click(10);
        AgreementDialog agreement = (AgreementDialog) activity.getFragmentManager()
                .findFragmentByTag("ANALYTICS_AGREEMENT_DIALOG");
        // The agreement dialog's yes and no buttons set the stored consent flag to true and false,
        // and the row's detail follows it.
        agreement.dialog.findViewById(R.id.message_agreement_yes).performClick();
        idle();
        assertTrue(prefs().getBoolean("ANALYTICS_SET_AGREE_FIREBASE", false));
        assertEquals(activity.getString(R.string.str_eula_agree), detail(10));

        click(10);
        agreement = (AgreementDialog) activity.getFragmentManager().findFragmentByTag("ANALYTICS_AGREEMENT_DIALOG");
        agreement.dialog.findViewById(R.id.message_agreement_no).performClick();
        idle();
        assertFalse(prefs().getBoolean("ANALYTICS_SET_AGREE_FIREBASE", true));
    }

    @Test
    public void grantedLocationPermissionClosesTheConnectionDialog() {
        open();
        click(2);
        assertTrue(activity.permissionHandler.isShowing());
        // A denied result leaves the connection dialog open; the dialog is released only after the
        // permission is granted in the shadow and a GRANTED result arrives.
        activity.onRequestPermissionsResult(268500977, new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.permissionHandler.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        activity.onRequestPermissionsResult(268500977, new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertNull(activity.permissionHandler);
    }
}
