/*
 * Checks CCApp's start-up and its lifecycle broadcasts under Robolectric. The first test stores
 * tokens in the default shared preferences, runs onCreate again, then reads back the core,
 * AppSettings and SasSettings state it fills, plus the build number from an asset. The second
 * moves a plain activity to the background and back and collects the CC_NOTIFY_APP_LIFE_STATE
 * broadcasts.
 */
package jp.co.fenrovex.ic.cameraconnect.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.fenrovex.eos.EOSCore;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import activation.SasSettings;
import app.dialog2.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start and its foreground/background notices. */
@RunWith(RobolectricTestRunner.class)
public class CCAppTest {

    @Test
    public void startsTheCoreAndLoadsSettingsTokensAndBuildNumber() throws Exception {
        CCApp app = (CCApp) RuntimeEnvironment.getApplication();
        // The tokens are written before onCreate runs again, so SasSettings.instance must load
        // them from the default preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("accessToken", "access-1").putString("refreshToken", "refresh-1")
                .putString("status", "active").commit();
        // A start with tokens stored by an earlier run
        app.onCreate();
        assertTrue(EOSCore.INSTANCE.initialized);
        assertNotNull(AppSettings.INSTANCE.prefs);
        assertEquals("access-1", SasSettings.instance.accessToken);
        assertEquals("refresh-1", SasSettings.instance.refreshToken);
        assertEquals("active", SasSettings.instance.status);
        // The mft_build.xml asset must contain app.mftVersion inside a number element.
        try (InputStream in = app.getAssets().open("mft_build.xml")) {
            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(xml.contains("<number>" + app.mftVersion + "</number>"));
        }
    }

    @Test
    public void announcesBackgroundAndForeground() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // pause().stop() sends the app to the background and start().resume() brings it back;
        // exactly these two notices, in this order, are expected.
        screen.pause().stop();
        screen.start().resume();
        List<String> states = new ArrayList<>();
        // Only broadcasts with the life-state action count; their sender value extra holds the
        // state name.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("CC_NOTIFY_APP_LIFE_STATE".equals(i.getAction())) {
                states.add(i.getStringExtra("CC_NOTIFY_SENDER_VALUE"));
            }
        }
        assertEquals(List.of("BACKGROUND", "FOREGROUND"), states);
    }
}
