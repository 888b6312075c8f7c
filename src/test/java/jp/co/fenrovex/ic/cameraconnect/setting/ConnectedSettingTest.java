/*
 * Checks that, with a camera connected through CameraCardRule, clicking every settings row whose
 * groupId is 2 leaves the row's group at 3, opens no permission handler or setting screen, and
 * keeps the stored connection-type flag false.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListAdapter;

import app.dialog2.AppSettings;
import app.dialog2.ListEntry;

import com.fenrovex.eos.CameraCardRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** While a camera is connected the connection type cannot be changed. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedSettingTest {
    @Rule public final CameraCardRule camera = new CameraCardRule();

    @Test
    public void connectionTypeIsRefusedWhileACameraIsConnected() throws Exception {
        // The flag is stored false before connecting so the last assertion can show the click did
        // not flip it; that read defaults to true, so a missing key would fail it as well.
        AppSettings.INSTANCE.editor.putBoolean("APP_SET_MFT_CONNECTION_TYPE", false).commit();
        camera.connect();
        CCAppSettingActivity activity = Robolectric.buildActivity(CCAppSettingActivity.class,
                new Intent(camera.context(), CCAppSettingActivity.class)).setup().get();
        camera.idle();
        ListAdapter adapter = activity.settingView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ListEntry entry = (ListEntry) adapter.getItem(i);
            if (entry.groupId == 2) {
                // performItemClick needs a real row view, so the adapter builds one for position
                // i, with the list as its parent.
                activity.settingView.performItemClick(adapter.getView(i, null, activity.settingView), i, i);
                camera.idle();
                // The row is drawn disabled and opens nothing.
                assertEquals(3, entry.group);
            }
        }
        assertNull(activity.permissionHandler);
        assertFalse(activity.settingOpened);
        assertFalse(AppSettings.INSTANCE.prefs.getBoolean("APP_SET_MFT_CONNECTION_TYPE", true));
        activity.finish();
    }
}
