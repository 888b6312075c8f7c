package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog2.AppSettings;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The message queue: one dialog at a time, by priority, the next one shown when one closes. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    private Activity activity;
    private MessageManager mm;

    @Before
    public void setUp() {
        MessageManager.instance = null;
        MessageQueue.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        AppSettings.INSTANCE.init(activity.getApplicationContext());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        mm = MessageManager.getInstance();
    }

    /** A text message as the voice-memo button builds the microphone message. */
    private DialogMessage message(MessageId id, Priority priority, String text) {
        assertTrue(mm.registerEntry(id, priority, new RecordPermissionMessage()));
        DialogMessage msg = new DialogMessage(id);
        msg.setTexts(text, "", "");
        msg.setContext(activity);
        return msg;
    }

    private static String shownText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TextView own = d.findViewById(R.id.message_text);
        boolean common = own != null && own.getVisibility() == View.VISIBLE;
        return ((TextView) d.findViewById(common ? R.id.message_text : android.R.id.message)).getText().toString();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsOneDialogAtATimeAndTheNextWhenOneCloses() {
        mm.checkLocationService(activity);
        assertTrue(mm.enqueue(message(MessageId.MSG_ID_MESSAGE_RECORD_CERTIFICATION, Priority.PRIORITY_MID, "second"),
                MessageManager.isQueueNotEmpty(), false));
        assertEquals(activity.getString(R.string.str_common_location_off_wifissid_android), shownText());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("second", shownText());
        assertEquals(MessageId.MSG_ID_MESSAGE_RECORD_CERTIFICATION, MessageManager.getCurrentMessageId());

        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(MessageManager.isQueueNotEmpty());
    }

    @Test
    public void aHigherPriorityReplacesTheShownDialogAndALowerOneIsRefused() {
        assertTrue(mm.enqueue(message(MessageId.MSG_ID_MESSAGE_RECORD_CERTIFICATION, Priority.PRIORITY_MID, "mid"), false, false));
        assertFalse(mm.enqueue(message(MessageId.MSG_ID_TOP_MESSAGE_DIALOG, Priority.PRIORITY_LOW, "low"), false, false));
        assertEquals("mid", shownText());

        assertTrue(mm.enqueue(message(MessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION, Priority.PRIORITY_HIGH, "high"), false, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("high", shownText());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(MessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION, MessageManager.getCurrentMessageId());
    }
}
