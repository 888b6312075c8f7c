/*
 * Appends transfer events, one line per write call, to TransferLog.txt in a TransferLog folder
 * under the app's files directory. stringValue and intValue read a field back by removing the key
 * and its equals sign. LogEntry holds a parsed line, and TransferGroup collects the entries that
 * share an ID.
 */
package app.transfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import transfer.TransferManager;

/**
 * 転送ログ。1行に1イベントを "Key=値" のタブ区切りで書く。
 */
public final class TransferLog {
    /** ログの1行 */
    public static class LogEntry {
        public String id;
        public long time;
        public int phase;
        public int error;
        public int nativeError;
        public String orgFileName;
        public String sentFileName;
        public String cameraName;
        public String sendFilePath;
    }

    /** 同じIDの行のまとまり */
    public static class TransferGroup {
        public String id;
        public ArrayList<LogEntry> requests = new ArrayList<>();

        public TransferGroup(String id) {
            this.id = id;
        }
    }

    public static String fileName(long time) {
        // Time 0 names the current log, TransferLog; any other time gives a name like
        // TransferLog_42.
        return 0L == time ? "TransferLog" : "TransferLog_" + time;
    }

    public static File logDirectory() {
        File dir = new File(CCApp.getInstance().getFilesDir(), "TransferLog");
        dir.mkdirs();
        return dir;
    }

    public static String stringValue(String field, String key) {
        // Assumes field starts with key followed by '='. Example: Phase=3 with key Phase gives 3,
        // while Phase= or a bare Phase gives an empty string.
        return field.length() > key.length() ? field.substring(key.length() + 1) : "";
    }

    public static int intValue(String field, String key) {
        try {
            return Integer.parseInt(stringValue(field, key));
        } catch (NumberFormatException e) {
            // Empty or non-numeric values read as 0. For example, Error= gives 0.
            return 0;
        }
    }

    /** イベントを1行追記する。 */
    public static synchronized void write(TransferManager.TransferRequest request, int protocol) {
        // The original name is remoteName if set, else the file-name part of path, else an empty
        // string.
        String orgFileName = request.remoteName != null ? request.remoteName
                : request.path != null ? new File(request.path).getName() : "";
        String line = "ID=" + request.requestId
                + "\tTime=" + System.currentTimeMillis()
                + "\tPhase=" + request.action
                + "\tError=" + request.result
                + "\tNativeError=" + request.errorCode
                + "\tOrgFileName=" + orgFileName
                + "\tSentFileName=" + (request.fileName != null ? request.fileName : "")
                + "\tSendFilePath=" + (request.path != null ? request.path : "")
                + "\tSendProtocol=" + protocol + "\n";
        // The file is always TransferLog.txt, the name that LogClearListener and LogSaveListener
        // also use.
        File file = new File(logDirectory(), fileName(0L) + ".txt");
        // Opens in append mode. Because the method is synchronized on the class, two threads
        // writing here do not interleave their lines.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            writer.write(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
