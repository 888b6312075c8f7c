/*
 * Robolectric tests of two dialogs: the privacy agreement that the top screen keeps showing until
 * the user agrees, and the about dialog opened from a settings row. Both are found through their
 * fragment tags, and the same lookups show that each dialog is restored after the activity is
 * recreated. The tests press dialog buttons, run the main looper so follow-up work appears, and
 * then check texts, visibility, the stored consent and the started intents.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.dialog2.AppSettings;
import app.dialog2.ListEntry;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The privacy agreement of the top screen and the about screen of the settings (consent: CCAppSettingActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class AgreementAboutDialogTest {

    @Before
    public void setUp() {
        // Clears the message singletons so that a message queued in an earlier test cannot appear
        // here.
        MessageManager.instance = null;
        MessageQueue.instance = null;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so dialogs and callbacks posted by a click
        // are in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
     * dialog has no view with that id.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Clicks every entry in the group, so a group with several rows gets several clicks and an
     * unknown group only idles. Group 11 is the row that opens the about dialog in these tests.
     */
    private static void clickRow(CCAppSettingActivity settings, int groupId) {
        for (ListEntry entry : settings.settingView.getItems()) {
            if (entry.groupId == groupId) {
                settings.settingView.onItemClick(entry);
            }
        }
        idle();
    }

    @Test
    public void thePrivacyAgreementIsAskedUntilAgreed() {
        CCTopActivity top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        idle();
        Dialog agreement = ((AgreementDialog) top.getFragmentManager().findFragmentByTag("PRIVACY_POLICY_DIALOG_TAG")).dialog;
        assertEquals(top.getString(R.string.str_analytics_agreement_body_privacy), text(agreement, R.id.message_agreement_text));

        // Declining leaves the agreement open and adds a message saying agreement is needed, and
        // that message is dismissed before the second try.
        agreement.findViewById(R.id.message_agreement_no).performClick();
        idle();
        assertTrue(agreement.isShowing());
        assertEquals(top.getString(R.string.str_privacy_need_agreement), text(ShadowDialog.getLatestDialog(), R.id.message_text));
        top.messageDialog.dialog.dismiss();

        // No network: the licence check that follows stops at its message.
        shadowOf((ConnectivityManager) top.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        agreement.findViewById(R.id.message_agreement_yes).performClick();
        idle();
        assertFalse(agreement.isShowing());
        // Agreeing stores the consent under the same key that the licence test sets in order to
        // skip this dialog.
        assertTrue(AppSettings.INSTANCE.prefs.getBoolean("APP_PRIVACY_POLICY_ALREADY_SHOWN", false));
        assertEquals(top.getString(R.string.str_top_fail_connect_network_setting), text(ShadowDialog.getLatestDialog(), R.id.message_text));
    }

    @Test
    public void thePrivacyAgreementSurvivesTheTopScreenBeingRecreated() {
        ActivityController<CCTopActivity> controller = Robolectric.buildActivity(CCTopActivity.class).setup();
        idle();
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("PRIVACY_POLICY_DIALOG_TAG"));

        // The fragment manager re-creates the tagged dialog fragment with the new activity, so the
        // lookup still finds it.
        controller.recreate();
        idle();
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("PRIVACY_POLICY_DIALOG_TAG"));
    }

    @Test
    public void theAboutScreenSurvivesTheSettingsScreenBeingRecreated() {
        ActivityController<CCAppSettingActivity> controller = Robolectric.buildActivity(CCAppSettingActivity.class).setup();
        clickRow(controller.get(), 11);
        controller.recreate();
        idle();
        // After recreate, the about dialog comes back from its tag, still shows its overview and
        // closes on its yes button.
        Dialog about = ((AboutDialog) controller.get().getFragmentManager().findFragmentByTag("ABOUT_DIALOG_TAG")).dialog;
        assertEquals(View.VISIBLE, about.findViewById(R.id.message_app_overview_original).getVisibility());
        about.findViewById(R.id.message_about_yes).performClick();
        idle();
        assertFalse(about.isShowing());
    }

    @Test
    public void theSettingsScreenShowsTheAboutScreenWithItsPlanPages() {
        CCAppSettingActivity settings = Robolectric.buildActivity(CCAppSettingActivity.class).setup().get();
        clickRow(settings, 11);
        Dialog about = ((AboutDialog) settings.getFragmentManager().findFragmentByTag("ABOUT_DIALOG_TAG")).dialog;
        assertEquals(View.VISIBLE, about.findViewById(R.id.message_app_overview_original).getVisibility());
        assertTrue(text(about, R.id.message_about_overview_text).startsWith(settings.getString(R.string.str_about_overview)));
        about.findViewById(R.id.message_about_purchase_plan_button).performClick();
        String url = shadowOf(settings).getNextStartedActivity().getDataString();
        assertEquals("https://activation.example/store/plan?serviceId=YOUR_SERVICE_ID", url);

        // Without a browser the settings screen says so.
        shadowOf(settings.getApplication()).checkActivities(true);
        about.findViewById(R.id.message_about_check_plan_button).performClick();
        idle();
        assertEquals(settings.getString(R.string.str_browser_setting_error_message), text(settings.pendingTask.dialog, R.id.message_text));
        settings.pendingTask.dialog.dismiss();

        about.findViewById(R.id.message_about_yes).performClick();
        idle();
        assertFalse(about.isShowing());
        // Closing the about dialog leaves no message waiting in the queue.
        assertFalse(MessageManager.isQueueNotEmpty());
    }
}
