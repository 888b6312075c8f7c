package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.mft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The migration notice: its texts, the layout of the orientation, and the store link. */
@RunWith(RobolectricTestRunner.class)
public class MigrateViewTest {

    @Test
    public void showsTheNoticeAndOpensTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] failures = {0};
        MigrateView view = new MigrateView(activity, () -> failures[0]++);

        String text = ((TextView) view.findViewById(R.id.migrate_view_explain_1_landscape)).getText().toString();
        assertTrue(text, text.contains(activity.getString(R.string.str_common_ctp_name))
                && text.contains(activity.getString(R.string.str_common_app_name)));
        view.updateOrientation(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, view.findViewById(R.id.migrate_view_portrait).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.migrate_view_landscape).getVisibility());

        view.findViewById(R.id.migrate_view_landscape).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https", intent.getData().getScheme());
        assertEquals(0, failures[0]);

        // No browser: the caller is told instead of a crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        view.findViewById(R.id.migrate_view_landscape).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, failures[0]);
    }

    @Test
    public void noticeClosesAndSurvivesAMissingBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] closed = {0};
        MigrateDialog notice = new MigrateDialog(activity);
        notice.setCloseCallback(() -> closed[0]++);

        shadowOf(activity.getApplication()).checkActivities(true);
        notice.migrateView.openStoreListener.onClick(notice.migrateView);
        notice.findViewById(R.id.migrate_dialog_close_btn).performClick();
        assertEquals(1, closed[0]);
    }
}
