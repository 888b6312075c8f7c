/*
 * Robolectric tests of the image screen's voice button, run against a simulated camera connection.
 * Before each test, the static message singletons are cleared, the camera rule connects, and the
 * activity is built. The test then waits until at least one image group is loaded and no progress
 * dialog is showing. The single test presses the button three times under three permission states.
 * With no rationale, it asks for the permission. After a refusal, it shows an explanatory dialog
 * leading to the app's settings. Once granted, with a preview image chosen, it opens the memo
 * panel.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrovex.eos.CameraCardRule;
import com.fenrovex.eos.CameraItem;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.MessageManager;
import app.dialog.MessageQueue;
import jp.co.fenrovex.ic.mft.R;

/** The image screen's voice-memo button and the record-audio permission it needs. */
@RunWith(RobolectricTestRunner.class)
public class RecordPermissionTest {
    /**
     * Provides the simulated camera: connect before building the activity, then context, await and
     * idle are used by the helpers below.
     */
    @Rule public final CameraCardRule camera = new CameraCardRule();
    ActivityController<CCImageActivity> controller;
    CCImageActivity a;

    @Before
    public void open() throws Exception {
        // Dropping the static message singletons makes each test start without message objects
        // kept from an earlier test.
        MessageManager.instance = null;
        MessageQueue.instance = null;
        camera.connect();
        controller = Robolectric.buildActivity(CCImageActivity.class, new Intent(camera.context(), CCImageActivity.class)).setup();
        a = controller.get();
        // Pressing the button before groups exist or while the progress dialog is up would test
        // the loading state instead of the button.
        camera.await(new Callable<Boolean>() {
            public Boolean call() {
                return ImageManager.instance.groups.size() > 0 && (a.progressDialog == null || !a.progressDialog.isShowing());
            }
        });
    }

    @After
    public void close() {
        // Runs the full lifecycle down to destroy, so the activity's teardown code runs before the
        // next test builds a fresh one.
        controller.pause().stop().destroy();
    }

    void pressVoice() {
        a.findViewById(R.id.image_voice_btn).performClick();
        // Idling after the click lets posted work, such as the permission request or dialog,
        // finish before the assertions look for it.
        camera.idle();
    }

    @Test
    public void theVoiceButtonAsksForTheMicrophoneThenExplains() {
        Application app = a.getApplication();
        pressVoice();
        // First press, with no grant and no rationale: the activity asks the system, and the
        // shadow records that request.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(268500978, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        // Refused before: the message explains and opens the app's settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // Same button, but now the shadow reports that a rationale should be shown, which selects
        // the dialog path instead of a new request.
        pressVoice();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.str_common_permission_record_android),
                ((TextView) d.findViewById(R.id.message_text)).getText().toString());
        assertEquals(a.getString(R.string.str_common_setting), d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button must both start the app-details settings screen for this package and
        // dismiss the dialog.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        camera.idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        assertFalse(d.isShowing());

        // Granted: the memo panel of the image shown opens.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Makes IMG_0001.JPG the shown image so the memo panel has a target; if the name appeared
        // twice, the last match would win.
        for (Object item : ImageManager.instance.groups.get(0).images) {
            if ("IMG_0001.JPG".equals(((CameraItem) item).fileName)) {
                ImageManager.instance.previewImage = (CameraItem) item;
            }
        }
        pressVoice();
        // A non-null settingView is the sign that the memo panel was created for the granted case.
        assertNotNull(a.settingView);
    }
}
