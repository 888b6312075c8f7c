package app.ralmeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.fenrovex.eos.CameraCardRule;

import java.io.File;
import java.nio.file.Files;

import app.ftp.FtpPresetStore;
import app.ftp.ServerRule;
import app.ftp.TransferController;
import app.transfer.AutoTransferViewTest;
import app.transfer.TransferItem;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Filter transfer from the top screen: the protected images, and nothing again the second time. */
@RunWith(RobolectricTestRunner.class)
public class RalmeZaViewTest {
    @Rule public final CameraCardRule camera = new CameraCardRule();
    @Rule public final ServerRule servers = new ServerRule(false);

    /** Opens the filter screen, picks the filter row, sets "don't send again", starts and waits. */
    static TransferStateView filterTransfer(CameraCardRule camera, CCTopActivity activity, int row) throws Exception {
        activity.findViewById(R.id.top_filter_transfer_btn).performClick();
        RalmeZaView filters = camera.await(() -> activity.ralmeZaView);
        camera.await(() -> !ImageManager.instance.groups.isEmpty());
        View cell = filters.listView.getAdapter().getView(row, null, filters.listView);
        cell.findViewById(R.id.filter_transfer_cell_view).performClick();
        filters.<android.widget.CompoundButton>findViewById(R.id.filter_transfer_not_trans_switch).setChecked(true);
        filters.findViewById(R.id.filter_transfer_start_transfer_btn).performClick();
        TransferStateView state = camera.await(() -> activity.transferStateView);
        camera.await(() -> state.worker != null && !state.worker.isAlive());
        camera.await(() -> {
            for (TransferItem item : state.allItems) {
                if (item.state != 6 && item.state != 8) {
                    return false;
                }
            }
            return true;
        });
        assertNull(activity.ralmeZaView);
        return state;
    }

    @Test
    public void sendsTheProtectedImagesOnceWithDontSendAgain() throws Exception {
        camera.connect();
        FtpPresetStore.saveCurrentPreset(servers.preset(TransferController.ProtocolType.FTP, "filtered"));
        CCTopActivity activity = AutoTransferViewTest.topScreen();

        TransferStateView state = filterTransfer(camera, activity, 1);
        File dir = new File(servers.ftpRoot, "filtered");
        File[] sent = dir.listFiles();
        assertEquals(1, sent.length);
        assertEquals(true, sent[0].getName().matches("IMG_0003_\\d{12}\\.JPG"));
        assertArrayEquals(Files.readAllBytes(new File(camera.folder, "IMG_0003.JPG").toPath()),
                Files.readAllBytes(sent[0].toPath()));

        // Closed back to the top screen, then the same filter again sends nothing new
        state.findViewById(R.id.download_send_state_view_close_image_btn).performClick();
        camera.await(() -> activity.transferStateView == null);
        state = filterTransfer(camera, activity, 1);
        assertEquals(0, state.allItems.size());
        assertEquals(1, dir.listFiles().length);
    }
}
