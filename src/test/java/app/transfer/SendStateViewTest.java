package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovex.eos.CameraCardRule;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.dialog2.AppSettings;
import app.dialog2.CameraError;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import app.ftp.FtpPresetStore;
import app.ftp.FtpSettings;
import app.ftp.ServerRule;
import app.ftp.SessionLauncher;
import app.ftp.TransferController;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;
import transfer.TransferManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sending the images selected in the viewer, through the send screen, to the real servers. */
@RunWith(RobolectricTestRunner.class)
public class SendStateViewTest {
    @Rule public final CameraCardRule camera = new CameraCardRule();
    @Rule public final ServerRule servers = new ServerRule(false);

    EOSCamera cam;
    boolean lockedWhileSending;

    /** Makes the preset current (as a tap in the server list does) and runs the connection check. */
    int connect(FtpSettings preset) throws Exception {
        FtpPresetStore.saveCurrentPreset(preset);
        final CameraError[] result = new CameraError[1];
        SessionLauncher.INSTANCE.launch(error -> result[0] = error);
        return camera.await(() -> result[0]).code;
    }

    /** Opens the send screen on the selected images and waits until every row is done. */
    SendStateView send(String... names) throws Exception {
        cam = camera.connect();
        cam.downloadDirectory(cam.findActiveVolume());
        camera.event(47);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SendStateView view = new SendStateView(activity);
        view.setActivity(activity);
        activity.setContentView(view);
        view.attachListeners();
        TransferController.instance.listeners.add(new TransferController.TransferListener() {
            public void onTransferStatus(TransferManager.TransferRequest request) {
                lockedWhileSending |= cam.lockCount > 0;
            }
            public void onTransferProgress(TransferManager.TransferRequest request, int percent) { }
            public void onTransferError(TransferManager.TransferRequest request) { }
            public void onPercentChanged(int values) { }
            public void onTransferFinished() { }
            public void onAllFinished() { }
        });
        List<CameraItem> items = new ArrayList<>();
        for (CameraItem item : cam.getDatabase().items) {
            for (String name : names) {
                if (name.equals(item.fileName)) {
                    items.add(item);
                }
            }
        }
        // The image screen that sends them has its ImageManager already (made on the main thread)
        assertEquals(ImageManager.ViewMode.VIEW_MODE_MULTI, ImageManager.instance.viewMode);
        new Thread(new PostSendRunnable(view, items)).start();
        camera.await(() -> {
            if (view.allItems.size() < names.length) {
                return false;
            }
            for (TransferItem row : view.allItems) {
                if (row.state != 6 && row.state != 8 && row.state != 7) {
                    return false;
                }
            }
            return true;
        });
        return view;
    }

    static File assertArrived(File dir, File source) throws Exception {
        String base = source.getName().replace(".JPG", "");
        File[] sent = dir.listFiles((d, n) -> n.matches(base + "_\\d{12}\\.JPG"));
        assertEquals(base, 1, sent == null ? 0 : sent.length);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(sent[0].toPath()));
        return sent[0];
    }

    @Test
    public void sendsSelectedImagesToFtpWithTheCameraLocked() throws Exception {
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.FTP, "photos/day1")));
        SendStateView view = send("IMG_0001.JPG", "IMG_0002.JPG");
        File dir = new File(servers.ftpRoot, "photos/day1");
        assertArrived(dir, new File(camera.folder, "IMG_0001.JPG"));
        assertArrived(dir, new File(camera.folder, "IMG_0002.JPG"));
        for (TransferItem row : view.allItems) {
            assertEquals(6, row.state);
        }
        assertTrue(lockedWhileSending);
        assertEquals(0, cam.lockCount);
    }

    @Test
    public void sendsSelectedImagesToSftpAndTheLogScreenShowsThem() throws Exception {
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.SFTP, "photos")));
        send("IMG_0002.JPG");
        File sent = assertArrived(new File(servers.sftpRoot, "photos"), new File(camera.folder, "IMG_0002.JPG"));

        // The transfer log screen of the app settings lists the send and tells its saved name
        TransferLogView log = new TransferLogView(Robolectric.buildActivity(CCAppSettingActivity.class).setup().get());
        ListView list = log.findViewById(R.id.log_list_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("IMG_0002.JPG", ((TextView) row.findViewById(R.id.log_list_recode_file_name_txt)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, log.detailsView.getVisibility());
        assertTrue(log.detailsText.getText().toString(), log.detailsText.getText().toString().contains(sent.getName()));
    }

    @Test
    public void copiesToThePhoneInSmartphoneMode() throws Exception {
        AppSettings.INSTANCE.editor.putInt("TRANSFER_PROTOCOL", AppSettings.TransferProtocol.Smartphone.code).commit();
        final CameraError[] result = new CameraError[1];
        SessionLauncher.INSTANCE.launch(error -> result[0] = error);
        assertEquals(1, camera.await(() -> result[0]).code);
        send("IMG_0001.JPG");
        File dir = new File(camera.context().getExternalFilesDir(null), "MFT_TEST");
        assertArrayEquals(Files.readAllBytes(new File(camera.folder, "IMG_0001.JPG").toPath()),
                Files.readAllBytes(new File(dir, "IMG_0001.JPG").toPath()));
    }

    @Test
    public void sendListShowsFailuresUnderErrorsAndRetriesThem() throws Exception {
        assertEquals(1, connect(servers.preset(TransferController.ProtocolType.FTP, "photos")));
        servers.stopFtp();
        SendStateView view = send("IMG_0001.JPG");
        // The transfer runs under the foreground service
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_TRANSFER_SERV", service.getAction());

        ListView list = view.findViewById(R.id.download_send_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Send failed", ((TextView) row.findViewById(R.id.transfer_state_list_cell_state_text)).getText().toString());
        view.findViewById(R.id.download_filter_transfer_error).performClick();
        camera.idle();
        assertEquals(1, list.getAdapter().getCount());
        TextView retry = view.findViewById(R.id.transfer_base_state_view_transfer_error_retry_btn);
        assertTrue(retry.isEnabled());

        // Retry puts the failed row back in the send queue (before the queue's answer comes back)
        retry.performClick();
        assertEquals(4, view.allItems.get(0).state);
    }
}
