/*
 * Robolectric test of the migration notice on the settings screen's about dialog. It opens the
 * dialog from the settings list, checks the notice text and that only the portrait layout shows,
 * then clicks the notice twice. The first click, with a browser available, must start a VIEW
 * intent with an https link. The second, with no activity able to take the intent, must show the
 * browser error dialog.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.dialog2.ListEntry;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The migration notice in the settings screen's about screen. (The top screen's privacy agreement
 * is built without its activity, so its MigrateDialog overlay is never shown.)
 */
@RunWith(RobolectricTestRunner.class)
public class MigrateViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both singletons are cleared so no message queued by an earlier test is left over.
        MessageManager.instance = null;
        MessageQueue.instance = null;
    }

    /**
     * Runs pending main-looper work, such as posted dialog shows.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAboutScreenNoticeOpensTheStoreOrSaysThereIsNoBrowser() {
        CCAppSettingActivity settings = Robolectric.buildActivity(CCAppSettingActivity.class).setup().get();
        for (ListEntry entry : settings.settingView.getItems()) {
            // Clicking the group 11 entries is what brings up the about dialog looked up below by
            // its tag.
            if (entry.groupId == 11) {
                settings.settingView.onItemClick(entry);
            }
        }
        // The about dialog appears through posted work, so the looper is drained before the
        // fragment lookup.
        idle();
        Dialog about = ((AboutDialog) settings.getFragmentManager().findFragmentByTag("ABOUT_DIALOG_TAG")).dialog;
        String text = ((TextView) about.findViewById(R.id.migrate_view_explain_1_portrait)).getText().toString();
        assertTrue(text, text.contains(app.getString(R.string.str_common_ctp_name)) && text.contains(app.getString(R.string.str_common_app_name)));
        assertEquals(View.GONE, about.findViewById(R.id.migrate_view_landscape).getVisibility());

        about.findViewById(R.id.migrate_view_portrait).performClick();
        // Activity checking is still off here, so the intent is only recorded and can be read
        // back.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https", intent.getData().getScheme());

        // From here startActivity throws when no activity resolves the intent, as on a device
        // without a browser.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.migrate_view_portrait).performClick();
        // Lets the posted error dialog appear before it is fetched.
        idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.str_browser_setting_error_message),
                ((TextView) error.findViewById(R.id.message_text)).getText().toString());
    }
}
