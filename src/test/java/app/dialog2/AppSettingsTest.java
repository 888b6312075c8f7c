package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fenrovex.eos.EOSCore;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's preferences: defaults, stored codes, and the FTP password kept encrypted. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void keepsTheFtpPasswordEncryptedAndReadsItBack() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        EOSCore.INSTANCE.initiatorGuid = UUID.randomUUID().toString();
        AppSettings settings = AppSettings.INSTANCE;
        settings.init(context);

        settings.setFtpPassword("s3cret pass");
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("FTP_SEND_USER_PASSWORD", null);
        assertFalse(stored, stored.contains("s3cret"));
        assertEquals("s3cret pass", AppSettings.decrypt(stored));

        settings.setFtpPassword("");
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("FTP_SEND_USER_PASSWORD", null));
    }

    @Test
    public void readsPreferencesWithTheirDefaults() {
        AppSettings settings = AppSettings.INSTANCE;
        settings.init(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals("MFT " + Build.MODEL, settings.getSmartDeviceName());
        assertTrue(settings.isMftConnectionType());
        assertEquals(AppSettings.TransferProtocol.FTP, settings.getTransferProtocol());
        assertEquals(1, settings.getIptcOutputMode());

        settings.editor.putInt("TRANSFER_PROTOCOL", AppSettings.TransferProtocol.SFTP.code).putInt("IPTC_OUTPUT_MODE", 1).commit();
        assertEquals(AppSettings.TransferProtocol.SFTP, settings.getTransferProtocol());
        assertEquals(2, settings.getIptcOutputMode());

        settings.setAnalyticsFirebaseAgreed(true);
        assertTrue(settings.getAnalyticsFirebaseAgreed());
        assertTrue(AppSettings.isNewerVersion("1.10.0", "1.9.5"));
        assertFalse(AppSettings.isNewerVersion("1.5.0", "1.5.0"));
    }
}
