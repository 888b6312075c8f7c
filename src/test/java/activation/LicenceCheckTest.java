/*
 * Robolectric tests of the licence check. The settings screen skips the check on the first resume
 * after a sign-out and sends it on the next, and the top screen shows its activation error view
 * when the check fails. Each test drives a real activity and polls shared static state, such as
 * the requester's in-progress flag and the stored preferences, until the background request has
 * answered.
 */
package activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import app.dialog.MessageManager;
import app.dialog.MessageQueue;
import app.dialog2.AppSettings;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;
import notifier.ActivationNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The licence status request and the token refresh. The service's hosts are not reachable here,
 * which the code treats as status 500: every check ends as a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    @Before
    public void setUp() {
        // Clears the singletons and flags these tests read, so no pending sign-out, browser error,
        // sign-out state or running request carries over from an earlier test.
        MessageManager.instance = null;
        MessageQueue.instance = null;
        SasSettings.instance.authError = false;
        ActivationNotifier.logoutPending = false;
        ActivationNotifier.browserError = false;
        ActivationNotifier.state = 0;
        TokenRequester.inProgress.set(false);
    }

    @After
    public void tearDown() {
        // The licence requests that a resume with tokens sends answer within this test.
        waitFor(() -> { try { Thread.sleep(500); } catch (InterruptedException e) { } return true; });
    }

    /**
     * Polls up to 200 times. Each round first runs the pending main-looper tasks, so posted
     * callbacks are seen, then sleeps 50 ms, which gives about 10 s in all before the test fails.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        fail("timed out");
    }

    @Test
    public void eachResumeChecksTheStoredTokensExceptTheFirstAfterALogout() {
        SasSettings sas = SasSettings.instance;
        SharedPreferences prefs = sas.preferences;
        prefs.edit().putString("accessToken", "acc").putString("refreshToken", "ref")
                .putString("status", "ACTIVE").putString("expirationDate", "2030-01-01").commit();
        // The stored and in-memory values are set alike, because ActivationNotifier.notifyChanged
        // writes the in-memory fields over the stored ones.
        sas.accessToken = "acc";
        sas.refreshToken = "ref";
        sas.status = "ACTIVE";
        sas.expirationDateTime = "2030-01-01";

        // Back on the settings screen from the sign-out: nothing is sent this once.
        ActivationNotifier.logoutPending = true;
        ActivityController<CCAppSettingActivity> settings = Robolectric.buildActivity(CCAppSettingActivity.class).setup();
        // setup runs the first resume, and with logoutPending set it starts no request.
        assertFalse(TokenRequester.inProgress.get());
        // The sleeping supplier gives any stray request 300 ms to run before the stored status is
        // checked.
        waitFor(() -> { try { Thread.sleep(300); } catch (InterruptedException e) { } return true; });
        assertEquals("ACTIVE", prefs.getString("status", null));

        // The next resume sends both; the unreachable service answers 500.
        settings.pause().resume();
        // The request starts during resume on the main thread, so the flag is already set here.
        assertTrue(TokenRequester.inProgress.get());
        waitFor(() -> !TokenRequester.inProgress.get() && sas.authError && prefs.getString("status", null).isEmpty());
        // The 500 refusal clears the status and the expiry but keeps both tokens.
        assertEquals("", prefs.getString("expirationDate", null));
        assertEquals("acc", prefs.getString("accessToken", null));
        assertEquals("ref", prefs.getString("refreshToken", null));
        assertFalse(ActivationNotifier.isActivated());
    }

    @Test
    public void theTopScreenShowsTheActivationErrorWithItsPlanButton() {
        // With the privacy agreement marked as shown, its dialog stays off the top screen and the
        // licence check follows directly.
        AppSettings.INSTANCE.editor.putBoolean("APP_PRIVACY_POLICY_ALREADY_SHOWN", true).commit();
        CCTopActivity top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        // The refusal from the unreachable service brings up the error view, and polling waits
        // until the screen has stored it.
        waitFor(() -> top.activationErrorDialog != null);

        ActivationErrorView view = top.activationErrorDialog;
        assertTrue(view.isShown());
        assertEquals(View.INVISIBLE, top.findViewById(R.id.cc_top_layout).getVisibility());
        assertEquals(top.getString(R.string.str_canonid_error_androidsas_message),
                ((TextView) view.findViewById(R.id.sas_activation_error_view_explain_text)).getText().toString());

        view.findViewById(R.id.sas_activation_error_view_plan_btn).performClick();
        Intent browser = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://activation.example/store/plan?serviceId=YOUR_SERVICE_ID", browser.getDataString());
    }
}
