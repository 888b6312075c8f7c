package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.mft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The caution dialog as the settings screen shows it: OK accepts, a back-key close cancels. */
@RunWith(RobolectricTestRunner.class)
public class CautionDialogTest {

    private final List<String> results = new ArrayList<>();

    private CautionDialog show(Activity activity) {
        CautionDialog dialog = new CautionDialog();
        dialog.listener = (yes, cancel) -> results.add(yes + "/" + cancel);
        dialog.showDialog(R.string.str_about_note_title, R.string.str_common_ok, false, false,
                activity.getFragmentManager(), "CAUTION_DIALOG_TAG");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void okAcceptsAndBackKeyCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CautionDialog dialog = show(activity);
        assertEquals(activity.getString(R.string.str_about_note_title),
                ((TextView) dialog.dialog.findViewById(R.id.message_caution_title)).getText().toString());
        TextView ok = dialog.dialog.findViewById(R.id.message_caution_ok_btn);
        assertEquals(activity.getString(R.string.str_common_ok), ok.getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.dialog.isShowing());

        show(activity).dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[true/false, false/true]", results.toString());
    }
}
