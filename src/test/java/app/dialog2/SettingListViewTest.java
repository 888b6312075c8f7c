package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrovex.ic.mft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings list draws section headers and setting rows with their switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingListViewTest {

    @Test
    public void drawsSectionsAndItemsWithTheirSwitches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ListEntry> entries = new ArrayList<>(Arrays.asList(
                new ListEntry(1, 0, "Smartphone"), new ListEntry(2, 1, "Name"),
                new ListEntry(2, 2, "Mode")));
        final List<ListEntry> toggled = new ArrayList<>();
        SettingListView list = new SettingListView(activity, null);
        list.setup(new SettingListView.SettingListener() {
            public List<ListEntry> getItems() { return entries; }
            public void onBindDetail(ListEntry entry) { entry.detail = "detail of " + entry.label; }
            public void onBindHeader() { }
            public void onItemClick(ListEntry item) { }
            public void setItemChecked(ListEntry entry, boolean isChecked) { toggled.add(entry); }
            public int getSwitchState(ListEntry item) { return item.groupId == 1 ? 1 : 3; }
        });
        FrameLayout parent = new FrameLayout(activity);

        View section = list.getAdapter().getView(0, null, parent);
        assertEquals("Smartphone", ((TextView) section.findViewById(R.id.setting_list_section_text)).getText().toString());
        assertNull(section.findViewById(R.id.setting_list_item_text));

        View name = list.getAdapter().getView(1, null, parent);
        assertEquals("Name", ((TextView) name.findViewById(R.id.setting_list_item_text)).getText().toString());
        assertEquals("detail of Name", ((TextView) name.findViewById(R.id.setting_list_item_detail_text)).getText().toString());
        assertEquals(View.GONE, name.findViewById(R.id.setting_list_item_sw).getVisibility());

        View mode = list.getAdapter().getView(2, name, parent);
        SwitchMaterial sw = mode.findViewById(R.id.setting_list_item_sw);
        assertNotNull(sw);
        assertTrue(sw.isChecked());
        sw.setChecked(false);
        assertEquals(entries.get(2), toggled.get(toggled.size() - 1));
    }
}
