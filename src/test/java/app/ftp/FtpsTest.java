package app.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.fenrovex.eos.CameraCardRule;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.transfer.AutoTransferView;
import app.transfer.AutoTransferViewTest;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FTPS (explicit TLS): the login test passes with a certificate the device trusts; sends go over TLS. */
@RunWith(RobolectricTestRunner.class)
public class FtpsTest {
    @Rule public ServerRule servers = new ServerRule(true);
    @Rule public final CameraCardRule camera = new CameraCardRule();

    @Test
    public void ftpsLoginTestAsksTrustThenLogsIn() throws Exception {
        new java.io.File(servers.ftpRoot, "photos").mkdir();
        FtpSettings preset = servers.preset(TransferController.ProtocolType.FTPS, "photos");
        assertEquals("Logged in to the server over FTPS.", LoginTestTest.loginTest(preset));
        preset.password = "wrong";
        assertTrue(LoginTestTest.loginTest(preset).startsWith("Could not log in to the server.("));
    }

    @Test
    public void activeModeSendGoesOverAProtectedDataChannel() throws Exception {
        // The server notes, for each upload, whether its data channel is protected (PROT P)
        List<Boolean> secure = new CopyOnWriteArrayList<>();
        servers.factory.getFtplets().put("watch", new DefaultFtplet() {
            @Override
            public FtpletResult onUploadStart(org.apache.ftpserver.ftplet.FtpSession session, FtpRequest request) {
                secure.add(session.getDataConnection().isSecure());
                return null;
            }
        });
        camera.connect();
        FtpSettings preset = servers.preset(TransferController.ProtocolType.FTPS, "active");
        preset.passiveMode = false;
        FtpPresetStore.saveCurrentPreset(preset);
        CCTopActivity activity = AutoTransferViewTest.topScreen();
        activity.findViewById(R.id.top_auto_transfer_btn).performClick();
        AutoTransferView view = camera.await(() -> activity.autoTransferView);

        // A new shot goes to the server in auto transfer
        File shot = camera.jpeg("IMG_0006.JPG", 200, 100, Color.YELLOW);
        camera.await(() -> view.allItems.size() == 1 && view.allItems.get(0).state == 6);
        File[] sent = new File(servers.ftpRoot, "active").listFiles();
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(sent[0].toPath()));
        assertEquals(Collections.singletonList(true), secure);
    }
}
