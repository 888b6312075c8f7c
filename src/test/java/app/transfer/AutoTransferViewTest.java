package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.fenrovex.eos.CameraCardRule;

import java.io.File;
import java.nio.file.Files;

import app.dialog.MessageManager;
import app.ftp.FtpPresetStore;
import app.ftp.ServerRule;
import app.ftp.TransferController;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Auto transfer from the top screen: each JPEG the camera reports as new goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class AutoTransferViewTest {
    @Rule public final CameraCardRule camera = new CameraCardRule();
    @Rule public final ServerRule servers = new ServerRule(false);

    /** The top screen as StartupSetup leaves it after a licence pass. */
    public static CCTopActivity topScreen() {
        // Started before the privacy agreement, so no licence request goes out; its dialog is
        // dropped and the test goes on where StartupSetup goes on after a pass.
        CCTopActivity activity = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        MessageManager.getInstance().cancelAll();
        activity.initTopView();
        activity.refreshTopView();
        activity.startMonitoring();
        return activity;
    }

    @Test
    public void sendsEachNewJpegToTheServer() throws Exception {
        camera.connect();
        FtpPresetStore.saveCurrentPreset(servers.preset(TransferController.ProtocolType.FTP, "first"));
        CCTopActivity activity = topScreen();
        activity.findViewById(R.id.top_auto_transfer_btn).performClick();
        AutoTransferView view = camera.await(() -> activity.autoTransferView);
        assertEquals(View.VISIBLE, view.prepareView.getVisibility());

        // The server area opens the transfer settings, where another folder is chosen; back from
        // them, the view connects again and handles the camera's events once more.
        view.findViewById(R.id.shoot_auto_transfer_prepare_server_setting_area).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, settings.requestCode);
        assertTrue(view.busy);
        FtpPresetStore.saveCurrentPreset(servers.preset(TransferController.ProtocolType.FTP, "auto"));
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        camera.await(() -> !view.busy);
        assertNull(view.presetSelection);

        // A new shot: the file lands on the card, which the camera reports as a new object.
        File shot = camera.jpeg("IMG_0006.JPG", 200, 100, Color.YELLOW);
        camera.await(() -> view.allItems.size() == 1 && view.allItems.get(0).state == 6);
        File dir = new File(servers.ftpRoot, "auto");
        File[] sent = camera.await(() -> {
            File[] f = dir.listFiles((d, name) -> name.matches("IMG_0006_\\d{12}\\.JPG"));
            return f != null && f.length == 1 ? f : null;
        });
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(sent[0].toPath()));
        assertEquals(View.GONE, view.prepareView.getVisibility());
        assertEquals(View.VISIBLE, view.stateView.getVisibility());
    }
}
