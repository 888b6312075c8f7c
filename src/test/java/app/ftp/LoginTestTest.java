package app.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import jp.co.fenrovex.ic.cameraconnect.setting.ServerListViewTest;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The login test of a preset in the preset editor, against the real FTP and SFTP servers. */
@RunWith(RobolectricTestRunner.class)
public class LoginTestTest {
    @Rule public ServerRule servers = new ServerRule(false);

    /**
     * Stores the preset as the editor saves it, opens the settings screen's server list, edits
     * the preset from its row menu, taps the login test and returns the message it shows.
     */
    static String loginTest(FtpSettings preset) throws Exception {
        new FtpPresetStore().writePreset(preset, new File(FtpPresetStore.getSessionPresetDir(), "1"));
        ServerListViewTest.openList();
        ServerListViewTest.menu(0, 2);
        Activity activity = ServerListViewTest.activity;
        FtpSettingView view = ServerListViewTest.activity.ftpSettingView;
        Dialog before = ShadowDialog.getLatestDialog();
        view.findViewById(R.id.setting_ftp_login_check).performClick();
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null || d == before ? null : (TextView) d.findViewById(R.id.message_text);
            if (text != null && text.getText().length() > 0) {
                if (text.getText().toString().equals(activity.getString(R.string.str_appset_ftp_trust_server))) {
                    // FTPS asks whether to trust the server first
                    before = d;
                    ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
                    continue;
                }
                return text.getText().toString();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message");
    }

    @Test
    public void ftpLoginTestPassesAndFailsWithTheAppsMessages() throws Exception {
        new java.io.File(servers.ftpRoot, "photos").mkdir();
        FtpSettings preset = servers.preset(TransferController.ProtocolType.FTP, "photos");
        assertEquals("Logged in to the server.", loginTest(preset));
        preset.password = "wrong";
        assertTrue(loginTest(preset).startsWith("Could not log in to the server.("));
        preset.password = ServerRule.PASSWORD;
        preset.port = ServerRule.freePort();
        assertTrue(loginTest(preset).startsWith("Could not log in to the server.("));
    }

    @Test
    public void sftpLoginTestWithPasswordAndKeyFile() throws Exception {
        new java.io.File(servers.sftpRoot, "photos").mkdir();
        FtpSettings preset = servers.preset(TransferController.ProtocolType.SFTP, "photos");
        assertEquals("Logged in to the server.", loginTest(preset));
        preset.password = "wrong";
        assertTrue(loginTest(preset).startsWith("Could not log in to the server.("));
        preset.userName = "keyuser";
        preset.password = "";
        preset.certEnabled = true;
        preset.certPath = servers.keyFile.getPath();
        assertEquals("Logged in to the server.", loginTest(preset));
        preset.port = ServerRule.freePort();
        assertTrue(loginTest(preset).startsWith("Could not log in to the server.("));
    }
}
