/*
 * Moves FTP, FTPS and SFTP transfer settings between the app's SharedPreferences (the current
 * preset) and saved presets, which are encrypted properties files, each in its own folder under
 * the app's files directory, alongside copied private-key files. loadCurrentPreset and
 * saveCurrentPreset map FtpSettings fields to and from preference keys. readPreset and writePreset
 * work through the instance's properties field: each creates it, fills or reads it through the
 * get/set property helpers, and then sets it back to null. listPresets reads each preset folder in
 * numeric order of its name. validatePreset returns a string resource id for the first problem it
 * finds, or 0.
 */
package app.ftp;

import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import app.dialog2.AppSettings;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.mft.R;

public final class FtpPresetStore {
    private static final String SESSION_PRESET_DIR = "CSessionPresetCache";
    private static final String SESSION_PRESET_FILE = "preset.properties";
    private static final String privateKeyDir = "CPrivateKeyCache";
    public static final Object lock = new Object();
    /**
     * Folder under the app's files directory that holds the cached copy of the current preset's
     * SFTP private key; copyFile creates it on demand as the parent of the copy.
     */
    public static final File privateKeyCache = new File(CCApp.getInstance().getApplicationContext().getFilesDir(), privateKeyDir);

    /**
     * Scratch set shared by the property helpers; while it is null, getStringProperty returns null
     * and both setters do nothing, so the helpers only work between the assignment and the reset
     * inside readPreset and writePreset.
     */
    public Properties properties = null;

    /**
     * Builds an FtpSettings from AppSettings; when prefs is null every field takes the fallback on
     * the right of its ternary, e.g. port becomes 0, whereas a missing key with prefs present
     * gives 21.
     */
    public static FtpSettings loadCurrentPreset() {
        FtpSettings ftpSettings = new FtpSettings();
        AppSettings appSettings = AppSettings.INSTANCE;
        ftpSettings.presetName = appSettings.getFtpPresetName();

        // One-to-one mapping of the stored protocol onto ProtocolType; any other value becomes
        // UNKNOWN.
        switch (appSettings.getTransferProtocol()) {
            case FTP:
                ftpSettings.protocol = TransferController.ProtocolType.FTP;
                break;
            case FTPS:
                ftpSettings.protocol = TransferController.ProtocolType.FTPS;
                break;
            case SFTP:
                ftpSettings.protocol = TransferController.ProtocolType.SFTP;
                break;
            case Smartphone:
                ftpSettings.protocol = TransferController.ProtocolType.Smartphone;
                break;
            default:
                ftpSettings.protocol = TransferController.ProtocolType.UNKNOWN;
                break;
        }

        SharedPreferences preferences = appSettings.prefs;
        ftpSettings.serverName = preferences != null ? preferences.getString("FTP_SERVER_NAME", "") : "";
        ftpSettings.portIsDefault = preferences != null ? preferences.getBoolean("FTP_SEND_SERVER_PORT_IS_DEFAULT", true) : true;
        ftpSettings.port = preferences != null ? preferences.getInt("FTP_SEND_SERVER_PORT", 21) : 0;
        ftpSettings.remotePath = preferences != null ? preferences.getString("FTP_SEND_SERVER_PATH", "") : "";
        ftpSettings.createPath = preferences != null ? preferences.getBoolean("FTP_SEND_SERVER_PATH_CREATE", false) : false;
        ftpSettings.userName = preferences != null ? preferences.getString("FTP_SEND_USER_NAME", "") : "";
        ftpSettings.anonymous = preferences != null ? preferences.getBoolean("FTP_SEND_USER_ANONYMOUS", false) : false;
        // An empty stored value is kept without decrypting, and a decrypt that yields null is
        // turned into "", so password is never null here.
        String password = "";
        if (preferences != null) {
            password = preferences.getString("FTP_SEND_USER_PASSWORD", "");
            if (!password.isEmpty()) {
                //保存値は暗号化されている
                password = AppSettings.decrypt(password);
                if (password == null) {
                    password = "";
                }
            }
        }
        ftpSettings.password = password;
        ftpSettings.overwrite = preferences != null ? preferences.getBoolean("FTP_SEND_OVERWRITE", false) : false;
        ftpSettings.implicit = preferences != null ? preferences.getBoolean("FTP_SEND_IMPLICIT", false) : false;
        ftpSettings.passiveMode = preferences != null ? preferences.getBoolean("FTP_SEND_PASV", false) : false;
        ftpSettings.certPath = preferences != null ? preferences.getString("FTP_SEND_USER_PRIVATE_KEY", "") : "";
        ftpSettings.certEnabled = preferences != null ? preferences.getBoolean("FTP_SEND_USER_PRIVATE_KEY_ENABLE", false) : false;

        return ftpSettings;
    }

    /**
     * Writes every field of current into preferences, committing after each put, and normalises by
     * protocol on the way: anonymous only for FTP, implicit only for FTPS, passive forced off for
     * SFTP, and a private key only for SFTP. Each put is skipped when editor is null, but the
     * setFtpPassword and setFtpPrivateKey calls still run.
     */
    public static void saveCurrentPreset(FtpSettings current) {
        AppSettings appSettings = AppSettings.INSTANCE;
        if (appSettings.editor != null) {
            appSettings.editor.putString("FTP_SEND_PRESET_NAME", current.presetName);
            appSettings.editor.commit();
        }

        // Smartphone has no case here, so it is saved with the same code as UNKNOWN.
        AppSettings.TransferProtocol protocol = AppSettings.TransferProtocol.UNKNOWN;
        switch (current.protocol) {
            case FTP: protocol = AppSettings.TransferProtocol.FTP; break;
            case FTPS: protocol = AppSettings.TransferProtocol.FTPS; break;
            case SFTP: protocol = AppSettings.TransferProtocol.SFTP; break;
            default: break;
        }
        if (appSettings.editor != null) {
            appSettings.editor.putInt("TRANSFER_PROTOCOL", protocol.code);
            appSettings.editor.commit();
        }

        if (appSettings.editor != null) {
            appSettings.editor.putString("FTP_SERVER_NAME", current.serverName);
            appSettings.editor.commit();
        }
        if (appSettings.editor != null) {
            appSettings.editor.putBoolean("FTP_SEND_SERVER_PORT_IS_DEFAULT", current.portIsDefault);
            appSettings.editor.commit();
        }
        // With portIsDefault the saved port is derived, not taken from current.port: FTP stores
        // 21, FTPS stores 990 if implicit else 21, and SFTP stores 22.
        if (current.portIsDefault) {
            int defaultPort = FtpPresetStore.getDefaultPort(current);
            if (appSettings.editor != null) {
                appSettings.editor.putInt("FTP_SEND_SERVER_PORT", defaultPort);
                appSettings.editor.commit();
            }
        } else {
            if (appSettings.editor != null) {
                appSettings.editor.putInt("FTP_SEND_SERVER_PORT", current.port);
                appSettings.editor.commit();
            }
        }
        if (appSettings.editor != null) {
            appSettings.editor.putString("FTP_SEND_SERVER_PATH", current.remotePath);
            appSettings.editor.commit();
        }
        if (appSettings.editor != null) {
            appSettings.editor.putBoolean("FTP_SEND_SERVER_PATH_CREATE", current.createPath);
            appSettings.editor.commit();
        }

        // Anonymous login is only honoured for FTP, where the user name is saved as the literal
        // "anonymous" and the password cleared; an anonymous flag on FTPS or SFTP falls to the
        // else branch and is saved as false.
        if (current.anonymous && current.protocol == TransferController.ProtocolType.FTP) {
            if (appSettings.editor != null) {
                appSettings.editor.putString("FTP_SEND_USER_NAME", "anonymous");
                appSettings.editor.commit();
            }
            if (appSettings.editor != null) {
                appSettings.editor.putBoolean("FTP_SEND_USER_ANONYMOUS", true);
                appSettings.editor.commit();
            }
            appSettings.setFtpPassword("");
        } else {
            if (!current.userName.isEmpty()) {
                // The comparison reads the name saved earlier, so it has to run before the put
                // below overwrites FTP_SEND_USER_NAME.
                String savedUserName = appSettings.prefs != null ? appSettings.prefs.getString("FTP_SEND_USER_NAME", "") : "";
                if (savedUserName.compareTo(current.userName) != 0) {
                    //ユーザー名が変更された場合は空欄にする
                    appSettings.setFtpPassword("");
                }
            } else {
                //ユーザー名が空欄の場合はパスワードも空欄にする
                appSettings.setFtpPassword("");
            }
            if (appSettings.editor != null) {
                appSettings.editor.putString("FTP_SEND_USER_NAME", current.userName);
                appSettings.editor.commit();
            }
            if (appSettings.editor != null) {
                appSettings.editor.putBoolean("FTP_SEND_USER_ANONYMOUS", false);
                appSettings.editor.commit();
            }
            // Whatever was cleared above, the stored password ends as current.password in this
            // branch.
            appSettings.setFtpPassword(current.password);
        }

        if (appSettings.editor != null) {
            appSettings.editor.putBoolean("FTP_SEND_OVERWRITE", current.overwrite);
            appSettings.editor.commit();
        }

        if (current.protocol == TransferController.ProtocolType.FTPS) {
            if (appSettings.editor != null) {
                appSettings.editor.putBoolean("FTP_SEND_IMPLICIT", current.implicit);
                appSettings.editor.commit();
            }
        } else {
            if (appSettings.editor != null) {
                appSettings.editor.putBoolean("FTP_SEND_IMPLICIT", false);
                appSettings.editor.commit();
            }
        }

        if (current.protocol == TransferController.ProtocolType.SFTP) {
            if (appSettings.editor != null) {
                appSettings.editor.putBoolean("FTP_SEND_PASV", false);
                appSettings.editor.commit();
            }
        } else {
            if (appSettings.editor != null) {
                appSettings.editor.putBoolean("FTP_SEND_PASV", current.passiveMode);
                appSettings.editor.commit();
            }
        }

        // The saved key path points at the copy in privateKeyCache. If the SFTP key is enabled and
        // its path equals the saved one, the existing copy is kept. Otherwise the old copy is
        // deleted and the new file is copied into privateKeyCache under its own file name. In
        // every other case, or if the copy fails, the saved path is cleared and the old copy is
        // deleted.
        boolean activateKey = false;
        File oldPrivateKey = null;
        String oldKeyPathName = appSettings.prefs != null ? appSettings.prefs.getString("FTP_SEND_USER_PRIVATE_KEY", "") : "";
        if (oldKeyPathName != null && !oldKeyPathName.isEmpty()) {
            oldPrivateKey = new File(oldKeyPathName);
        }
        if (current.protocol == TransferController.ProtocolType.SFTP && current.certEnabled && !current.certPath.isEmpty()) {
            boolean privateKeyUpdate = true;
            if (oldKeyPathName != null) {
                if (current.certPath.compareTo(oldKeyPathName) == 0) {
                    privateKeyUpdate = false; //既存と同一なのでコピーしない
                    activateKey = true;
                }
            }
            if (privateKeyUpdate) {
                //証明書が変更されているのでキャッシュを置き換える
                FtpPresetStore.deleteRecursively(oldPrivateKey);
                File newPrivateKey = new File(current.certPath);
                String newPrivateKeyName = newPrivateKey.getName();
                File privateKeyPath = (newPrivateKeyName.isEmpty() ? null : new File(privateKeyCache, newPrivateKeyName));
                // activateKey is true only when copyFile copied at least one byte, so the saved
                // path is set only for a real copy.
                activateKey = FtpPresetStore.copyFile(newPrivateKey, privateKeyPath);
                if (activateKey) {
                    appSettings.setFtpPrivateKey(privateKeyPath.getAbsolutePath());
                }
            }
        }
        // Reached for non-SFTP protocols, a disabled or empty key, or a failed copy.
        if (!activateKey) {
            //証明書が無効
            appSettings.setFtpPrivateKey("");
            FtpPresetStore.deleteRecursively(oldPrivateKey);
        }
        if (appSettings.editor != null) {
            // The saved enable flag records whether a key copy ended up active, not the value of
            // current.certEnabled.
            appSettings.editor.putBoolean("FTP_SEND_USER_PRIVATE_KEY_ENABLE", activateKey);
            appSettings.editor.commit();
        }
    }

    /**
     * Returns the preset root under the app's files directory, creating it if needed; the mkdirs
     * result is not checked, so callers test exists() themselves.
     */
    public static File getSessionPresetDir() {
        File sessionPresetDir = new File(CCApp.getInstance().getApplicationContext().getFilesDir(), SESSION_PRESET_DIR);
        if (!sessionPresetDir.exists()) {
            sessionPresetDir.mkdirs();
        }
        return sessionPresetDir;
    }

    /**
     * Returns one entry per subfolder that readPreset accepts, paired with the folder's absolute
     * path and ordered by the numeric value of the folder name. Plain files are skipped, and a
     * subfolder that fails to read is deleted with everything in it.
     */
    public final ArrayList<PresetEntry> listPresets() {
        ArrayList<PresetEntry> ret = new ArrayList<>();

        File sessionPresetDir = getSessionPresetDir();
        if (sessionPresetDir.exists()) {

            File[] presetFolders = sessionPresetDir.listFiles();
            if (presetFolders != null) {

                //数値文字名のフォルダを小さい順に並び替え
                Arrays.sort(presetFolders, new NumericFolderComparator());

                for (File presetFolder : presetFolders) {
                    if (presetFolder.isDirectory()) {
                        FtpSettings preset = readPreset(presetFolder);
                        if (preset != null) {
                            ret.add(new PresetEntry(preset, presetFolder.getAbsolutePath()));
                        } else {
                            //チェックに失敗したプリセットは削除
                            File invalidPreset = presetFolder;
                            deleteRecursively(invalidPreset);
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns null for a missing folder or file, an empty read, a decrypt giving null or empty
     * text, or an IOException; otherwise it fills a new FtpSettings from the decrypted properties
     * and resets properties to null.
     */
    public final FtpSettings readPreset(File presetDir) {
        if (!presetDir.exists() || !presetDir.isDirectory()) {
            return null;
        }

        File prefs = new File(presetDir, SESSION_PRESET_FILE);
        if (!prefs.exists()) {
            return null;
        }

        try {
            //メモリに読み出し
            FileInputStream fis = new FileInputStream(prefs);
            // The whole file is read into a buffer sized to its length with a single read call.
            byte[] buf = new byte[(int) prefs.length()];
            if (-1 == fis.read(buf)) {
                return null;
            }
            fis.close();

            //暗号解除
            String decrypted = AppSettings.decrypt(new String(buf));
            if (decrypted == null || decrypted.isEmpty()) {
                return null;
            }

            //プロパティ展開
            properties = new Properties();
            properties.load(new ByteArrayInputStream(decrypted.getBytes()));
        } catch (IOException e) {
            return null;
        }

        FtpSettings preset = new FtpSettings();
        // Protocol codes match writePreset (1 FTP, 2 FTPS, 3 SFTP); a missing or non-numeric
        // value, or any other number, leaves the FTP default.
        preset.protocol = TransferController.ProtocolType.FTP;
        int protocol = 0;
        String protocolStr = getStringProperty("FTP_SEND_PROTOCOL");
        if (protocolStr != null) {
            try {
                protocol = Integer.parseInt(protocolStr);
            } catch (NumberFormatException e) {
                protocol = 0;
            }
        }
        switch (protocol) {
            case 1:
                preset.protocol = TransferController.ProtocolType.FTP;
                break;
            case 2:
                preset.protocol = TransferController.ProtocolType.FTPS;
                break;
            case 3:
                preset.protocol = TransferController.ProtocolType.SFTP;
                break;
        }

        // Unlike loadCurrentPreset, a missing string key leaves the field null here; a missing
        // boolean reads as false and a missing or bad port as 0.
        preset.serverName = getStringProperty("FTP_SERVER_NAME");
        preset.portIsDefault = getBooleanProperty("FTP_SEND_SERVER_PORT_IS_DEFAULT");
        int port = 0;
        String portStr = getStringProperty("FTP_SEND_SERVER_PORT");
        if (portStr != null) {
            try {
                port = Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
            }
        }
        preset.port = port;
        preset.remotePath = getStringProperty("FTP_SEND_SERVER_PATH");
        preset.createPath = getBooleanProperty("FTP_SEND_SERVER_PATH_CREATE");
        preset.userName = getStringProperty("FTP_SEND_USER_NAME");
        preset.anonymous = getBooleanProperty("FTP_SEND_USER_ANONYMOUS");
        preset.password = getStringProperty("FTP_SEND_USER_PASSWORD");
        preset.overwrite = getBooleanProperty("FTP_SEND_OVERWRITE");
        preset.implicit = getBooleanProperty("FTP_SEND_IMPLICIT");
        preset.passiveMode = getBooleanProperty("FTP_SEND_PASV");
        // Only the key's file name is stored, and it is resolved inside the preset folder, so
        // certPath becomes the absolute path of the copy that writePreset placed next to the
        // properties file.
        String keyName = getStringProperty("FTP_SEND_USER_CERTIFICATE_FILE_NAME");
        if (keyName != null && !keyName.isEmpty()) {
            preset.certPath = new File(presetDir, keyName).getAbsolutePath();
        }
        preset.certEnabled = getBooleanProperty("FTP_SEND_USER_CERTIFICATE_ENABLE");
        preset.presetName = getStringProperty("FTP_SEND_PRESET_NAME");

        //プロパティ解除
        properties = null;
        return preset;
    }

    /**
     * Rebuilds the preset file from scratch: reads the old preset to learn its key file, deletes
     * the file, builds properties with the same protocol normalisation as saveCurrentPreset, then
     * encrypts the stored text and writes it. Returns false only when storing or writing throws
     * IOException; the mkdirs result is not checked.
     */
    public final boolean writePreset(FtpSettings preset, File presetDir) {
        if (!presetDir.exists()) {
            presetDir.mkdirs();
        }

        File prefs = new File(presetDir, SESSION_PRESET_FILE);

        FtpSettings oldPreset = null;
        if (prefs.exists()) {
            // readPreset needs the file, so it must run before the delete; it also sets properties
            // to null, so the new Properties has to be created after this call.
            oldPreset = readPreset(presetDir);
            prefs.delete();
        }

        //プロパティ作成
        properties = new Properties();

        int protocol = 0;
        switch (preset.protocol) {
            case FTP: protocol = 1; break;
            case FTPS: protocol = 2; break;
            case SFTP: protocol = 3; break;
            default: break;
        }
        // properties was assigned just above, so this check always passes.
        if (properties != null) {
            properties.setProperty("FTP_SEND_PROTOCOL", String.valueOf(protocol));
        }
        setStringProperty("FTP_SERVER_NAME", preset.serverName);
        setBooleanProperty("FTP_SEND_SERVER_PORT_IS_DEFAULT", preset.portIsDefault);
        if (properties != null) {
            properties.setProperty("FTP_SEND_SERVER_PORT", String.valueOf(preset.port));
        }
        setStringProperty("FTP_SEND_SERVER_PATH", preset.remotePath);
        setBooleanProperty("FTP_SEND_SERVER_PATH_CREATE", preset.createPath);
        if (preset.anonymous && preset.protocol == TransferController.ProtocolType.FTP) {
            setBooleanProperty("FTP_SEND_USER_ANONYMOUS", true);
        } else {
            setBooleanProperty("FTP_SEND_USER_ANONYMOUS", false);
        }
        setStringProperty("FTP_SEND_USER_NAME", preset.userName);
        setStringProperty("FTP_SEND_USER_PASSWORD", preset.password);
        setBooleanProperty("FTP_SEND_OVERWRITE", preset.overwrite);
        if (preset.protocol == TransferController.ProtocolType.FTPS) {
            setBooleanProperty("FTP_SEND_IMPLICIT", preset.implicit);
        } else {
            setBooleanProperty("FTP_SEND_IMPLICIT", false);
        }
        if (preset.protocol == TransferController.ProtocolType.SFTP) {
            setBooleanProperty("FTP_SEND_PASV", false);
        } else {
            setBooleanProperty("FTP_SEND_PASV", preset.passiveMode);
        }

        // Key files only apply to SFTP. If certPath equals the old preset's key path, e.g. a
        // preset read back by readPreset and saved again unchanged, the file name is kept and
        // nothing is copied. Otherwise the old key is deleted and the new one is copied into
        // presetDir under its own name.
        boolean activateKey = false;
        if (preset.protocol == TransferController.ProtocolType.SFTP) {
            File oldPrivateKey = null;
            if (oldPreset != null && oldPreset.certPath != null && !oldPreset.certPath.isEmpty()) {
                oldPrivateKey = new File(oldPreset.certPath);
            }
            if (preset.certEnabled && !preset.certPath.isEmpty()) {
                boolean privateKeyUpdate = true;
                if (oldPrivateKey != null) {
                    if (preset.certPath.compareTo(oldPrivateKey.getAbsolutePath()) == 0) {
                        privateKeyUpdate = false; //既存と同一なのでコピーしない
                        activateKey = true;
                        setStringProperty("FTP_SEND_USER_CERTIFICATE_FILE_NAME", oldPrivateKey.getName());
                    }
                }
                if (privateKeyUpdate) {
                    //証明書が変更されているのでプリセットにコピー
                    deleteRecursively(oldPrivateKey);
                    File newPrivateKeyLocation = new File(preset.certPath);
                    File privateKeyPath = new File(presetDir, newPrivateKeyLocation.getName());
                    activateKey = copyFile(newPrivateKeyLocation, privateKeyPath);
                    if (activateKey) {
                        setStringProperty("FTP_SEND_USER_CERTIFICATE_FILE_NAME", privateKeyPath.getName());
                    }
                }
            }
        }
        // Records whether a key file is in place, not preset.certEnabled, so a failed copy saves
        // the key as disabled.
        setBooleanProperty("FTP_SEND_USER_CERTIFICATE_ENABLE", activateKey);
        setStringProperty("FTP_SEND_PRESET_NAME", preset.presetName);

        boolean ret = true;
        try {
            //プロパティ格納
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Properties.store also writes the given comment line and a date comment; load in
            // readPreset skips both.
            properties.store(bos, "");
            String propStr = bos.toString();
            bos.close();

            //暗号化
            String encrypted = AppSettings.encrypt(propStr);

            //ファイル作成
            FileOutputStream fos = new FileOutputStream(prefs);
            // getBytes here and new String in readPreset both use the platform default charset, so
            // the encrypted text round-trips.
            fos.write(encrypted.getBytes());
            fos.close();
        } catch (IOException e) {
            ret = false;
        }

        //プロパティ解除
        properties = null;
        return ret;
    }

    /**
     * Inner class, so each entry is tied to an FtpPresetStore instance; listPresets builds them
     * from a preset and its folder's absolute path.
     */
    public final class PresetEntry {
        public final FtpSettings preset;
        public final String path;

        public PresetEntry(FtpSettings preset, String path) {
            this.preset = preset;
            this.path = path;
        }

        public final String folderLabel() {
            // An empty remote path is shown as "-".
            String presetRemotePath = preset.remotePath.isEmpty() ? "-" : preset.remotePath;
            return (CCApp.getInstance().getString(R.string.str_common_folder) + " : " + presetRemotePath);
        }

        /**
         * Produces "<protocol> : <server> : <port>", substituting getDefaultPort when
         * portIsDefault, e.g. SFTP with a default port gives "… : host : 22"; UNKNOWN leaves the
         * protocol text empty.
         */
        public final String describe() {
            String presetProtocol = "";
            switch (preset.protocol) {
                case FTP:
                    presetProtocol = CCApp.getInstance().getString(R.string.str_transfer_common_protocol_ftp);
                    break;
                case FTPS:
                    presetProtocol = CCApp.getInstance().getString(R.string.str_transfer_common_protocol_ftps);
                    break;
                case SFTP:
                    presetProtocol = CCApp.getInstance().getString(R.string.str_transfer_common_protocol_sftp);
                    break;
                case Smartphone:
                    presetProtocol = "Smartphone(Document Directory)";
                    break;
            }

            int presetPort = preset.port;
            if (preset.portIsDefault) {
                presetPort = FtpPresetStore.getDefaultPort(preset);
            }
            return (presetProtocol + " : " + preset.serverName + " : " + presetPort);
        }
    }

    /**
     * Runs the checks in a fixed order and returns the resource id of the first failure; 0 means
     * every check passed.
     */
    public static int validatePreset(FtpSettings preset, ArrayList<PresetEntry> presetList, boolean willUpdate) {
        if (preset == null) {
            return R.string.str_transfer_common_critical_error;
        }

        boolean hasError = false;

        //プリセット名
        if (!willUpdate) {
            if (preset.presetName.isEmpty()) {
                return R.string.str_send_setting_error_invalid_name;
            }
        }

        // The duplicate check runs whenever presetList is non-null, whatever willUpdate is, and
        // compares names exactly.
        if (presetList != null) {
            //重複不可
            hasError = false;
            for (PresetEntry entry : presetList) {
                if (preset.presetName.equals(entry.preset.presetName)) {
                    hasError = true;
                    break;
                }
            }
            if (hasError) {
                return R.string.str_send_setting_error_duplicated_name;
            }
        }

        //プロトコル
        if (preset.protocol == TransferController.ProtocolType.UNKNOWN) {
            return R.string.str_transfer_common_critical_error;
        }

        //サーバアドレス
        if (preset.serverName == null || preset.serverName.isEmpty()) {
            return R.string.str_send_setting_error_invalid_address;
        }

        //ポート番号
        if (preset.port < 0 || preset.port > 65535) {
            return R.string.str_send_setting_error_invalid_port;
        }

        //ユーザー名
        if (!preset.anonymous) {
            if (preset.userName == null || preset.userName.isEmpty()) {
                return R.string.str_send_setting_error_invalid_user;
            }
        }

        //パス
        if (preset.remotePath != null && !preset.remotePath.isEmpty()) {
            hasError = true;
            //「/」開始／「/」終了はエラー
            if (!preset.remotePath.startsWith("/") && !preset.remotePath.endsWith("/")) {
                //「/」で区切って文字が有効かチェック
                hasError = false;
                String[] splitName = preset.remotePath.split("/");
                for (String paramName : splitName) {
                    //空の要素や「.」だけの要素はエラー
                    if (paramName.replace(".", "").isEmpty()) {
                        hasError = true;
                        break;
                    }
                }
            }
            if (hasError) {
                return R.string.str_send_setting_error_invalid_path;
            }
        }

        //プロトコル
        if (preset.protocol == TransferController.ProtocolType.FTPS) {
            return R.string.str_send_setting_fail_server_safety;
        } else if (preset.protocol == TransferController.ProtocolType.SFTP) {
            //秘密鍵
            if (preset.certEnabled) {
                if (preset.certPath == null || preset.certPath.isEmpty()) {
                    return R.string.str_send_setting_error_invalid_certificate;
                }
                File privateKey = new File(preset.certPath);
                if (!privateKey.exists()) {
                    return R.string.str_send_setting_error_invalid_certificate;
                }
            }
        }

        return 0;
    }

    /**
     * True only when all fifteen fields match; strings are compared with equals, so case matters.
     */
    public static boolean isSamePreset(FtpSettings presetA, FtpSettings presetB) {
        //同一かチェックする
        if (!presetA.presetName.equals(presetB.presetName)) return false;
        if (presetA.protocol != presetB.protocol) return false;
        if (!presetA.serverName.equals(presetB.serverName)) return false;
        if (presetA.portIsDefault != presetB.portIsDefault) return false;
        if (presetA.port != presetB.port) return false;
        if (!presetA.remotePath.equals(presetB.remotePath)) return false;
        if (presetA.createPath != presetB.createPath) return false;
        if (presetA.anonymous != presetB.anonymous) return false;
        if (!presetA.userName.equals(presetB.userName)) return false;
        if (!presetA.password.equals(presetB.password)) return false;
        if (presetA.overwrite != presetB.overwrite) return false;
        if (presetA.implicit != presetB.implicit) return false;
        if (presetA.passiveMode != presetB.passiveMode) return false;
        if (presetA.certEnabled != presetB.certEnabled) return false;
        if (!presetA.certPath.equals(presetB.certPath)) return false;
        return true;
    }

    /**
     * Returns false if src is missing, the parent folder cannot be made, the copy throws (a
     * partial dst is then deleted), or no bytes were transferred, so an empty source file also
     * counts as a failure.
     */
    public static boolean copyFile(File src, File dst) {
        //存在確認
        if (!src.exists())
            return false;

        //コピー先が既存ファイルの場合は削除
        if (dst.exists()) {
            // Deleting first makes the output stream start on a fresh file.
            dst.delete();
        }
        //フォルダ無ければ作成
        if (!dst.getParentFile().exists()) {
            boolean ret = dst.getParentFile().mkdirs();
            if (!ret) {
                return false;
            }
        }
        //コピー
        boolean ret = false;
        try (FileInputStream fis = new FileInputStream(src);
             FileOutputStream fos = new FileOutputStream(dst);
             FileChannel srcChannel = fis.getChannel();
             FileChannel dstChannel = fos.getChannel()) {
            // A single transferTo call; any positive count is treated as success.
            long copied = srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            if (copied > 0) {
                ret = true;
            }
        } catch (IOException exCopy) {
            if (dst.exists()) {
                dst.delete();
            }
        }
        return ret;
    }

    /**
     * Returns true for null or a missing path. Directories are emptied depth-first and then
     * removed, and only the top-level delete decides the result, so failures on children are
     * ignored.
     */
    public static boolean deleteRecursively(File folder) {
        boolean ret = true;
        if (folder != null && folder.exists()) {
            if (folder.isFile()) {
                ret = folder.delete();
            } else {
                for (File child : folder.listFiles()) {
                    deleteRecursively(child);
                }
                ret = folder.delete();
            }
        }
        return ret;
    }

    /**
     * Returns FTP 21, FTPS 990 when implicit or 21 otherwise, SFTP 22, and 0 for any other
     * protocol.
     */
    public static int getDefaultPort (FtpSettings preset) {
        int ret = 0;
        switch (preset.protocol) {
            case FTP:
                ret = 21;
                break;
            case FTPS:
                if (preset.implicit) {
                    ret = 990;
                } else {
                    ret= 21;
                }
                break;
            case SFTP:
                ret = 22;
                break;
        }
        return ret;
    }

    /**
     * Only the text "1" gives true; "0", a missing key, non-numeric text or any other number gives
     * false, matching the 1/0 that setBooleanProperty writes.
     */
    public final boolean getBooleanProperty(String key) {
        int value = 0;
        String valueStr = getStringProperty(key);
        if (valueStr != null) {
            try {
                value = Integer.parseInt(valueStr);
            } catch (NumberFormatException e) {
                value = 0;
            }
        }
        return value == 1;
    }

    public final String getStringProperty(String key) {
        String value = null;
        if (properties != null) {
            value = properties.getProperty(key);
        }
        return value;
    }

    public final void setBooleanProperty(String key, boolean value) {
        if (properties != null) {
            if (value) {
                properties.setProperty(key, String.valueOf(1));
            } else {
                properties.setProperty(key, String.valueOf(0));
            }
        }
    }

    public final void setStringProperty(String key, String value) {
        // A null value is skipped, so the key stays absent and later reads back as null.
        if (properties != null && value != null) {
            properties.setProperty(key, value);
        }
    }
}
