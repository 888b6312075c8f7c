package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen's list draws its section headers and its rows. (Only the debug rows, which
 * no list creates, have switches.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingListViewTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void drawsSectionsAndRows() {
        CCAppSettingActivity settings = Robolectric.buildActivity(CCAppSettingActivity.class).setup().get();
        ListAdapter adapter = settings.settingView.getAdapter();

        View section = adapter.getView(0, null, settings.settingView);
        assertEquals(settings.getString(R.string.str_appset_smartphone_info), text(section, R.id.setting_list_section_text));
        assertNull(section.findViewById(R.id.setting_list_item_text));

        View name = adapter.getView(1, null, settings.settingView);
        assertEquals(settings.getString(R.string.str_appset_name), text(name, R.id.setting_list_item_text));
        assertEquals(View.GONE, name.findViewById(R.id.setting_list_item_sw).getVisibility());

        // A row's view handed back for a header is not drawn as a row.
        View next = adapter.getView(2, name, settings.settingView);
        assertEquals(settings.getString(R.string.str_appset_connection_type_title), text(next, R.id.setting_list_section_text));
        assertNull(next.findViewById(R.id.setting_list_item_text));
    }
}
