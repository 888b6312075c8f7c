/*
 * Robolectric tests of signing in and out through the browser and returning by deep link. Each
 * setup resets the static notifier flags, the token requester's busy flag and the message
 * singletons, then uses SasSettings' shared preferences. deepLink checks that the manifest's
 * intent filters resolve a callback URI to the expected activity before addressing the intent to
 * it. For sign-in, LoginActivity opens the login page, RedirectActivity stores the tokens from the
 * query, and LoginActivity finishes when brought back. For sign-out, LogoutRunnable starts
 * LogoutActivity, which opens the logout page with the stored access token; the callback empties
 * the tokens and the settings screen finishes on restart. With no browser, an error flag is set,
 * and the next settings screen shows it once.
 */
package jp.co.fenrovex.ic.cameraconnect.sas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import activation.LicenceCheckTest;

import activation.SasSettings;
import activation.TokenRequester;
import app.dialog.MessageManager;
import app.dialog.MessageQueue;
import app.setting.LogoutRunnable;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;
import notifier.ActivationNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in and sign-out through the browser, back into the app by their deep links. */
@RunWith(RobolectricTestRunner.class)
public class SignInOutTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        MessageManager.instance = null;
        MessageQueue.instance = null;
        // These notifier fields are static and outlive a test, so a pending logout or browser
        // error from one test would change the next.
        ActivationNotifier.logoutPending = false;
        ActivationNotifier.browserError = false;
        ActivationNotifier.state = 0;
        // The atomic flag is cleared so no token request counts as running from an earlier test.
        TokenRequester.inProgress.set(false);
        app = RuntimeEnvironment.getApplication();
        prefs = SasSettings.instance.preferences;
    }

    @After
    public void tearDown() {
        // The licence requests that a resume with tokens sends answer within this test.
        LicenceCheckTest.waitFor(() -> { try { Thread.sleep(500); } catch (InterruptedException e) { } return true; });
    }


    /** The intent the browser sends back, as the system resolves it from the manifest. */
    private Intent deepLink(String uri, Class<?> expected) {
        // The BROWSABLE category matches what a browser sends, so only filters declaring it can
        // resolve here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Asserting the resolution makes a scheme or host missing from the manifest fail at this
        // line, not as a silent no-op later.
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Making the intent explicit lets buildActivity create exactly the activity just resolved.
        return intent.setClassName(app, expected.getName());
    }

    private void storeTokens() {
        // commit writes synchronously, so the values are readable at once; the SasSettings fields
        // are set too because the code reads those copies as well as the file.
        prefs.edit().putString("accessToken", "acc").putString("refreshToken", "ref").commit();
        SasSettings.instance.accessToken = "acc";
        SasSettings.instance.refreshToken = "ref";
    }

    @Test
    public void signInStoresTheTokensAndClosesTheLoginScreen() {
        // setup alone is enough to start the browser intent checked next.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://activation.example/v1/api/login?redirectUrl=mft-login://callback.example", page.getDataString());

        // Only create is run before the asserts, so the tokens from the query (A1, R1) are stored
        // during onCreate.
        ActivityController<RedirectActivity> controller = Robolectric.buildActivity(RedirectActivity.class,
                deepLink("mft-login://callback.example?accessToken=A1&refreshToken=R1", RedirectActivity.class)).create();
        assertEquals("A1", prefs.getString("accessToken", null));
        assertEquals("R1", prefs.getString("refreshToken", null));
        // Resuming the redirect screen is what starts LoginActivity again.
        RedirectActivity redirect = controller.start().resume().get();

        // The redirect brings the sign-in screen back to the top, which closes it.
        Intent back = shadowOf(redirect).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Delivering that intent to the existing login instance, not a new one, is what makes it
        // finish.
        login.newIntent(back);
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void signOutFromTheSettingsScreenClearsTheTokens() {
        storeTokens();
        ActivityController<CCAppSettingActivity> settings = Robolectric.buildActivity(CCAppSettingActivity.class).setup();
        // The sign-out row, confirmed (see CCAppSettingActivityTest), runs LogoutRunnable.
        new LogoutRunnable(settings.get()).run();
        // Settings goes to the background as it would while the sign-out screen is on top; restart
        // later resumes it.
        settings.pause().stop();
        // The sign-out screen is built from the intent the runnable started, so that intent must
        // name LogoutActivity.
        Robolectric.buildActivity(LogoutActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        final Intent[] page = new Intent[1];
        // The page is opened from background work, so it is polled for; a one-element array lets
        // the lambda store the intent, since lambdas capture only effectively final locals.
        LicenceCheckTest.waitFor(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("https://activation.example/v1/api/logout?token=acc&redirectUrl=mft-logout://callback.example",
                page[0].getDataString());

        LogoutActivity back = Robolectric.buildActivity(LogoutActivity.class,
                deepLink("mft-logout://callback.example", LogoutActivity.class)).setup().get();
        assertTrue(back.isFinishing());
        // The tokens are overwritten with empty strings rather than removed; otherwise the null
        // default would be returned.
        assertEquals("", prefs.getString("accessToken", null));
        assertEquals("", prefs.getString("refreshToken", null));

        // On coming back after a finished sign-out, the settings screen closes itself.
        settings.restart();
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void withoutABrowserTheSettingsScreenTellsSo() {
        storeTokens();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, which stands in for having no browser.
        shadowOf(app).checkActivities(true);
        ActivityController<CCAppSettingActivity> settings = Robolectric.buildActivity(CCAppSettingActivity.class).setup();
        new LogoutRunnable(settings.get()).run();
        settings.pause().stop();
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The error flag is set asynchronously, so the test waits for it before checking that the
        // sign-out screen gave up.
        LicenceCheckTest.waitFor(() -> ActivationNotifier.browserError);
        assertTrue(logout.isFinishing());

        // The settings screen ends the sign-out; its next opening shows the message.
        settings.restart();
        assertTrue(settings.get().isFinishing());
        // A fresh settings screen reads the pending flag and shows the browser message.
        Robolectric.buildActivity(CCAppSettingActivity.class).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(app.getString(R.string.str_browser_setting_error_message),
                ((TextView) shown.findViewById(R.id.message_text)).getText().toString());
        // Showing the message clears the flag, so the message appears only once.
        assertFalse(ActivationNotifier.browserError);
    }
}
