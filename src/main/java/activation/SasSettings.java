/*
 * Holds the activation state that the requesters and views share through one static instance: the
 * tokens, the activation status, the expiry and an auth-error flag, all kept in memory fields.
 * Static helpers decide the region from the app's SAS locale setting or from the system locale.
 * They also pick one of four server hosts from the region and from whether a test package is
 * installed.
 */
package activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import app.dialog2.AppSettings;
import app.system.AppSystemHelper;

public final class SasSettings {
    public static SasSettings instance = new SasSettings();
    /**
     * An empty string means no value; the token requester resets both tokens to empty on auth
     * failures or a malformed reply.
     */
    public String accessToken = "";
    public String refreshToken = "";
    public String status = "";
    public String expirationDateTime = "";
    public SharedPreferences preferences = null;
    /**
     * Set by the status requester for any reply other than 200 and cleared on a 200.
     */
    public boolean authError = false;

    /** Binds the settings to the application's default preferences. */
    public final void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * An explicit CHINA setting returns true, NONE defers to the system locale, and any other
     * value returns false.
     */
    public static boolean isChinaRegion() {
        AppSettings settings = AppSettings.INSTANCE;
        if (settings.getSasLocale().equals("NONE")) {
            AppSystemHelper.getInstance().getClass();
            if (AppSystemHelper.isChinaLocale()) {
                return true;
            }
        } else if (settings.getSasLocale().equals("CHINA")) {
            return true;
        }
        return false;
    }

    public static String getServerHost() {
        AppSystemHelper.getInstance().getClass();
        // an installed test package selects the test servers
        boolean testPackageInstalled = false;
        PackageManager packageManager = CCApp.getInstance().getPackageManager();
        if (packageManager != null) {
            try {
                // Throws NameNotFoundException when the package is absent, which leaves the flag
                // false.
                packageManager.getPackageInfo("jp.co.fenrovex.ic.mft.dummy.sas.test", 1);
                testPackageInstalled = true;
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        // Four outcomes: test package and China, test package only, China only, or neither.
        if (testPackageInstalled) {
            if (isChinaRegion()) {
                return "activation-test-asia.example";
            }
            return "activation-dev.example";
        } else if (isChinaRegion()) {
            return "activation-asia.example";
        } else {
            return "activation.example";
        }
    }
}
