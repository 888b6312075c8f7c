/*
 * Tests that the top screen shows one message at a time by priority, and that the IPTC preset open
 * and save requests reach the system document picker. Each test builds CCTopActivity under
 * Robolectric with the network switched off. It then drives the screen by clicking views and
 * draining the main looper with idle() before each assertion. The first test switches the network
 * back on, so that the licence check's error can take the place of a dialog of lower priority.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.dialog.AboutDialog;
import app.dialog.MessageManager;
import app.dialog.MessageQueue;
import app.dialog2.AppSettings;
import app.iptc.IptcSettingView;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The top screen's messages: one at a time by priority through MessageManager, and the in-app
 * notification (BroadcastNotifier) that hands the IPTC preset request to the document picker.
 */
@RunWith(RobolectricTestRunner.class)
public class TopMessagesTest {
    private CCTopActivity top;
    private ConnectivityManager network;
    private NetworkInfo online;

    @Before
    public void setUp() {
        // Resets the static singletons so that no message left queued or showing by an earlier
        // test in the same JVM blocks the messages this test raises or outranks them.
        MessageManager.instance = null;
        MessageQueue.instance = null;
        // Marks the privacy policy as already shown, so that its message is not raised at launch
        // and does not take the one-message slot.
        AppSettings.INSTANCE.editor.putBoolean("APP_PRIVACY_POLICY_ALREADY_SHOWN", true).commit();
        // As CCTopActivityTest: no network, the licence request is not sent; its message is closed.
        network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the first test can put the network back for the licence check.
        online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        top.messageDialog.dialog.dismiss();
        top.initTopView();
        top.findViewById(R.id.cc_top_layout).setVisibility(View.VISIBLE);
    }

    private static void idle() {
        // Robolectric's paused main looper holds posted work until it is idled. Each click is
        // therefore followed by idle(), so that dialogs and fragments are actually shown before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latest() {
        // This is the dialog created last, even if it has since been dismissed. If that dialog is
        // not an AlertDialog, the cast throws ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void oneMessageAtATimeByPriority() throws Exception {
        // The overview is up: the IP entry, of lower priority, is refused.
        top.findViewById(R.id.top_help_btn).performClick();
        idle();
        AboutDialog about = (AboutDialog) top.getFragmentManager().findFragmentByTag("ABOUT_DIALOG_TAG");
        assertTrue(about.dialog.isShowing());
        top.findViewById(R.id.top_wifi_input_ip_address_btn).performClick();
        idle();
        // The refused entry is never built, so ipInputView stays null, and the overview is still
        // the dialog created last.
        assertNull(top.ipInputView);
        assertSame(about.dialog, ShadowDialog.getLatestDialog());

        // Once it is closed the entry shows.
        about.dialog.findViewById(R.id.message_about_yes).performClick();
        idle();
        assertFalse(about.dialog.isShowing());
        top.findViewById(R.id.top_wifi_input_ip_address_btn).performClick();
        idle();
        AlertDialog entry = latest();
        assertTrue(entry.isShowing());
        assertNotNull(entry.findViewById(R.id.top_dialog_ip_addr_part1));

        // The licence check's refusal outranks it: its error replaces the entry.
        shadowOf(network).setActiveNetworkInfo(online);
        top.startSetup();
        // The loop sleeps between idles so that the licence check can finish off the main thread
        // and post its result. It gives up after 200 × 50 ms = 10 s, and the next line would then
        // fail with a NullPointerException.
        for (int i = 0; i < 200 && top.activationErrorDialog == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(top.activationErrorDialog.isShown());
        // This only asserts that the entry is no longer showing. It does not check whether the
        // entry comes back after the error.
        assertFalse(entry.isShowing());
    }

    @Test
    public void thePresetRequestReachesTheDocumentPickerByNotification() {
        top.findViewById(R.id.top_iptc_setting_btn).performClick();
        idle();
        IptcSettingView view = top.iptcSettingView;
        // Open: the notification's code opens the picker.
        view.folderButton.performClick();
        // The first bottom-sheet button is the open action. After idle(), the started activity is
        // recorded by the shadow.
        view.bottomSheetView.firstButton.performClick();
        idle();
        // getNextStartedActivityForResult takes the oldest recorded start, so the save request
        // below is read separately after it.
        ShadowActivity.IntentForResult open = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        assertEquals(2, open.requestCode);

        // Save: the name it carries titles the new document.
        view.folderButton.performClick();
        view.bottomSheetView.secondButton.performClick();
        idle();
        ((EditText) latest().findViewById(R.id.filename_view_edittext)).setText("race");
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult save = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        assertEquals("race.xmp", save.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(3, save.requestCode);
    }
}
