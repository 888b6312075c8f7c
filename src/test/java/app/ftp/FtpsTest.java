package app.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FTPS (explicit TLS): the login test passes with a certificate the device trusts. */
@RunWith(RobolectricTestRunner.class)
public class FtpsTest {
    @Rule public ServerRule servers = new ServerRule(true);

    @Test
    public void ftpsLoginTestAsksTrustThenLogsIn() throws Exception {
        new java.io.File(servers.ftpRoot, "photos").mkdir();
        FtpSettings preset = servers.preset(TransferController.ProtocolType.FTPS, "photos");
        assertEquals("Logged in to the server over FTPS.", LoginTestTest.loginTest(preset));
        preset.password = "wrong";
        assertTrue(LoginTestTest.loginTest(preset).startsWith("Could not log in to the server.("));
    }
}
