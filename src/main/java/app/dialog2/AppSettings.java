/*
 * Holds one shared settings object that reads and writes app settings in the default
 * SharedPreferences once init has bound the context, the prefs and one shared editor. Each getter
 * returns a fixed fallback while prefs is null. Stored ints are mapped back to enum constants by
 * code or by ordinal, with a default when none matches. Setters write through the shared editor
 * and commit at once. A non-empty FTP password is stored as Base64 AES ciphertext, with the key
 * derived from EOSCore.INSTANCE.initiatorGuid, so encrypt and decrypt only round-trip while that
 * GUID stays the same.
 */
package app.dialog2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import app.lookup.ErrorCodes;
import app.system.AppSystemHelper;

import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItemDatabase;

import analytics.Analytics;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/// A wrapper for the application settings.
/// The settings are stored in the shared preferences.
public final class AppSettings {
    /**
     * The shared instance; until init is called on it, getters return their fallbacks and setters
     * write nothing.
     */
    public static AppSettings INSTANCE = new AppSettings();

    public Context context = null;
    public SharedPreferences prefs = null;
    /**
     * Created once in init and reused by every setter; each setter commits right after its put, so
     * each write is persisted synchronously.
     */
    public SharedPreferences.Editor editor = null;

    public enum MultiViewType {
        INFO,
        LARGE,
        MIDDLE,
        SMALL
    }

    /**
     * Saved in preferences by code, not by ordinal, and getTransferProtocol maps the int back by
     * comparing code; Smartphone's 0xffff means the codes are not contiguous.
     */
    public enum TransferProtocol {
        UNKNOWN(0x0000),
        FTP(0x0001),
        FTPS(0x0002),
        SFTP(0x0003),
        Smartphone(0xffff);

        public final int code;

        TransferProtocol(int code) {
            this.code = code;
        }
    }

    /**
     * Returns the Base64 text of the AES ciphertext of originStr's bytes in the platform default
     * charset, or null when one of the caught crypto exceptions is thrown; setFtpPassword then
     * stores an empty string instead.
     */
    public static String encrypt(String originStr) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(deriveKey(), "AES");
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.ENCRYPT_MODE, secretKey);

            // String組み立て
            byte[] b = c.doFinal(originStr.getBytes());
            // Base64.DEFAULT output can contain line breaks; decrypt decodes with the same flag,
            // which accepts them.
            String encryptStr = Base64.encodeToString(b, Base64.DEFAULT);
            return encryptStr;
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | IllegalBlockSizeException
                | BadPaddingException e) {
            return null;
        }
    }

    /**
     * Inverse of encrypt: Base64-decodes, decrypts with the same derived key and builds the string
     * in the default charset; returns null on a crypto failure such as bad padding, or on
     * malformed Base64, which Base64.decode reports as IllegalArgumentException.
     */
    public static String decrypt(String encryptStr) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(deriveKey(), "AES");
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, secretKey);

            // Decodeしたbyte配列を複合するByte配列を取得
            byte[] encryptByte = Base64.decode(encryptStr, Base64.DEFAULT);
            byte[] originByte = c.doFinal(encryptByte);
            String originStr = new String(originByte);
            return originStr;
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | IllegalBlockSizeException
                | BadPaddingException
                | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Builds a 16-byte key, so AES-128: the GUID's most significant 64 bits fill bytes 0 to 7
     * big-endian (ByteBuffer's default order) and its least significant bits fill bytes 8 to 15; a
     * malformed GUID makes UUID.fromString throw IllegalArgumentException, which decrypt turns
     * into null and encrypt passes to its caller.
     */
    public static byte[] deriveKey() {
        UUID id = UUID.fromString(EOSCore.INSTANCE.initiatorGuid);
        ByteBuffer buf = ByteBuffer.wrap(new byte[16]);
        buf.putLong(id.getMostSignificantBits());
        buf.putLong(id.getLeastSignificantBits());

        return buf.array();
    }

    /**
     * Binds the settings to the application's default preferences.
     */
    public final void init(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Calling init again replaces context, prefs and editor, so the setters then write through
        // the new editor.
        this.editor = this.prefs.edit();
    }

    public final boolean isDebugModeEnabled() {
        if (prefs != null) {
            return prefs.getBoolean("DEBUG_LOG_OUTPUT", false);
        } else {
            return false;
        }
    }

    public final boolean getLocaleChina() {
        if (prefs != null) {
            return prefs.getBoolean("APP_SET_LOCALE_CHINA", false);
        } else {
            return false;
        }
    }

    public final void setLocaleChina(boolean b) {
        if (editor != null) {
            editor.putBoolean("APP_SET_LOCALE_CHINA", b);
            editor.commit();
        }
    }

    public final boolean getAnalyticsFirebaseAgreed() {
        if (prefs != null) {
            return prefs.getBoolean("ANALYTICS_SET_AGREE_FIREBASE", false);
        } else {
            return false;
        }
    }

    public final AppSettings.TransferProtocol getTransferProtocol() {
        if (prefs != null) {
            // The key default is FTP's code 1; a stored code that matches no constant, such as 4,
            // also ends at the FTP return below.
            int protocol = prefs.getInt("TRANSFER_PROTOCOL", TransferProtocol.FTP.code);
            for (AppSettings.TransferProtocol v : AppSettings.TransferProtocol.values()) {
                if (v.code == protocol) {
                    return v;
                }
            }
        }

        return TransferProtocol.FTP;
    }

    /**
     * Compares dotted versions field by field: the first field, among the first three, whose
     * strings differ decides by numeric comparison. For 1.10.0 against 1.9.5 the majors match, the
     * minors differ and 10 > 9, so the result is true; equal versions give false. A null or empty
     * target counts as older, so the result is true. Strings like 01 and 1 differ as text but
     * parse equal, which gives false. When the earlier fields match, both strings need a third
     * numeric field, or indexing or parsing throws.
     */
    public static boolean isNewerVersion(String currentVersion, String targetVersion) {
        if (targetVersion != null && !targetVersion.equals("")) {
            String[] curArr = currentVersion.split("\\.", 0);
            String[] targetArr = targetVersion.split("\\.", 0);

            return !curArr[0].equals(targetArr[0])
                    ? Integer.parseInt(curArr[0]) > Integer.parseInt(targetArr[0])
                    : !curArr[1].equals(targetArr[1])
                    ? Integer.parseInt(curArr[1]) > Integer.parseInt(targetArr[1])
                    : Integer.parseInt(curArr[2]) > Integer.parseInt(targetArr[2]);
        }

        return true;
    }

    public final boolean isWirelessConnectionMode() {
        if (prefs != null) {
            return prefs.getBoolean("APP_SET_WIRELESS_CONNECTION_MODE", false);
        } else {
            return false;
        }
    }

    /**
     * The two fallbacks differ: true when the key is absent, but false when init has not run.
     */
    public final boolean isMftConnectionType() {
        if (prefs != null) {
            return prefs.getBoolean("APP_SET_MFT_CONNECTION_TYPE", true);
        } else {
            return false;
        }
    }

    public final String getSmartDeviceName() {
        // The key default is "MFT " followed by Build.MODEL; without init the result is an empty
        // string instead.
        String defaultName = "MFT " + Build.MODEL;
        if (prefs != null) {
            return prefs.getString("APP_SET_SMART_DEVICE_NAME", defaultName);
        } else {
            return "";
        }
    }

    public final MultiViewType getImageSetMultiViewType() {
        if (prefs != null) {
            // Saved as the enum ordinal, so reordering the MultiViewType constants changes what
            // saved values mean; the default ordinal 2 is MIDDLE.
            int setting = prefs.getInt("IMAGE_SET_MULTI_VIEW_TYPE", MultiViewType.MIDDLE.ordinal());
            for (MultiViewType v : MultiViewType.values()) {
                if (v.ordinal() == setting) {
                    return v;
                }
            }
        }
        return MultiViewType.MIDDLE;
    }

    public final int getSendAudioInfoType() {
        if (prefs != null) {
            int setting = prefs.getInt("IMAGE_SET_SEND_AUDIO_INFO_TYPE", 0);
            // Returns the element of ErrorCodes.ordinals(2) whose ErrorCodes.ordinal equals the stored
            // int, or 1 when none does.
            for (int v : ErrorCodes.ordinals(2)) {
                if(ErrorCodes.ordinal(v) == setting) {
                    return v;
                }
            }
        }
        return 1;
    }

    public final EOSItemDatabase.InfoType getImageSetSortType() {
        EOSItemDatabase.InfoType defaultInfo = EOSItemDatabase.InfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY;
        if (prefs != null) {
            // Saved as an InfoType ordinal with key default 2; an ordinal outside the enum's range
            // falls back to EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY.
            int setting = prefs.getInt("IMAGE_SET_SORT_TYPE", 2);
            for (EOSItemDatabase.InfoType info : EOSItemDatabase.InfoType.values()) {
                if (info.ordinal() == setting) {
                    return info;
                }
            }
            return defaultInfo;
        } else {
            return defaultInfo;
        }
    }

    public final EOSItemDatabase.SortOrder getImageSetOrderType() {
        EOSItemDatabase.SortOrder defaultOrder = EOSItemDatabase.SortOrder.EOS_ORDER_HIGH_TO_LOW;
        if (prefs != null) {
            // Saved as a SortOrder ordinal with key default 1; an ordinal outside the enum's range
            // falls back to EOS_ORDER_HIGH_TO_LOW.
            int setting = prefs.getInt("IMAGE_SET_ORDER_TYPE", 1);
            for (EOSItemDatabase.SortOrder order : EOSItemDatabase.SortOrder.values()) {
                if (order.ordinal() == setting) {
                    return order;
                }
            }
            return defaultOrder;
        } else {
            return defaultOrder;
        }
    }

    /**
     * Uses the same lookup as getSendAudioInfoType: the stored int, default 0, is matched against
     * ErrorCodes.ordinal of each element of ErrorCodes.ordinals(2), and 1 is returned when nothing
     * matches or init has not run.
     */
    public final int getIptcOutputMode() {
        if (prefs != null) {
            int setting = prefs.getInt("IPTC_OUTPUT_MODE", 0);
            for (int mode : ErrorCodes.ordinals(2)) {
                if (ErrorCodes.ordinal(mode) == setting) {
                    return mode;
                }
            }
            return 1;
        } else {
            return 1;
        }
    }

    public final String getFtpPresetName() {
        if (prefs != null) {
            return prefs.getString("FTP_SEND_PRESET_NAME", "");
        } else {
            return "";
        }
    }

    public final String getSasLocale() {
        if (prefs != null) {
            return prefs.getString("SET_SAS_LOCALE", "NONE");
        } else {
            return "";
        }
    }

    public final boolean isImageFilterNotTransfer() {
        if (prefs != null) {
            return prefs.getBoolean("FILTER_VIEW_IMAGE_FILTER_NOT_TRANSFER", false);
        } else {
            return false;
        }
    }

    public final String getImageFilterTransType() {
        if (prefs != null) {
            return prefs.getString("IMAGE_FILTER_TRANS_TYPE", "TODAY");
        } else {
            return "";
        }
    }

    public final void setFtpPrivateKey(String privateKey) {
        if (editor != null) {
            editor.putString("FTP_SEND_USER_PRIVATE_KEY", privateKey);
            editor.commit();
        }
    }

    /**
     * password must be non-null because isEmpty is called on it. An empty password is stored
     * unencrypted; otherwise the ciphertext is stored, and a failed encryption stores an empty
     * string, which then reads back like no password.
     */
    public final void setFtpPassword(String password) {
        if (editor != null) {
            if (password.isEmpty()) {
                editor.putString("FTP_SEND_USER_PASSWORD", password);
            } else {
                String encryptedPassword = encrypt(password);
                if (encryptedPassword != null) {
                    editor.putString("FTP_SEND_USER_PASSWORD", encryptedPassword);
                } else {
                    editor.putString("FTP_SEND_USER_PASSWORD", "");
                }
            }

            editor.commit();
        }
    }

    public final void setAnalyticsFirebaseAgreed(boolean b) {
        if (editor != null) {
            editor.putBoolean("ANALYTICS_SET_AGREE_FIREBASE", b);
            editor.commit();
        }

        // Runs even when init has not run, since it does not use the editor; collection is
        // switched to match b only while Analytics.instance.enabled is set.
        if (Analytics.instance.enabled) {
            if (b) {
                Analytics.instance.handler.setCollectionEnabled(true);
            } else {
                Analytics.instance.handler.setCollectionEnabled(false);
            }
        }
    }

    /**
     * true writes version 1 only when AppSystemHelper reports a non-China locale, and in that
     * locale the previous value stays; false always writes 0 when the editor exists.
     */
    public final void setLicenseFirebaseShownVersion(boolean b) {
        if (b) {
            if (!AppSystemHelper.getInstance().isChinaLocale()) {
                if (editor != null) {
                    editor.putInt("ANALYTICS_LICENSE_FIREBASE_SHOWN_VER", 1);
                    editor.commit();
                }
            }
        } else if (editor != null) {
            editor.putInt("ANALYTICS_LICENSE_FIREBASE_SHOWN_VER", 0);
            editor.commit();
        }
    }

    public final void setEulaAlreadyShown(boolean b) {
        if (editor != null) {
            editor.putBoolean("APP_PRE_SCREEN_EULA_ALREADY_SHOWN", b);
            editor.commit();
        }

        String versionName = "";

        // Stores the current versionName beside the flag, or an empty string when the package
        // lookup fails; context must already be set by init or this line throws
        // NullPointerException.
        try {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (editor != null) {
            editor.putString("APP_PRE_SCREEN_EULA_ALREADY_SHOWN_VERSION", versionName);
            editor.commit();
        }
    }
}
