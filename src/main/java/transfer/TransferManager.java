/*
 * Keeps the history of sent files, each a name, a time in milliseconds and a sent flag, and
 * defines the event that carries receive and send progress. The shared instance reads the history
 * from a tab-separated file in the app's files directory while it is built, and load appends to
 * the list under the list's own lock.
 */
package transfer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

/**
 * 送信済み履歴(ファイル名と更新日時)の保持と、転送イベントの型。
 */
public final class TransferManager {
    /**
     * Built when the class is initialised, so the history file is read on first use of the class.
     */
    public static TransferManager INSTANCE = new TransferManager();
    /** 履歴の保存を行うスレッド */
    public ExecutorService executor = null;
    /** 送信済み履歴 */
    public final ArrayList<QueueEntry> entries = new ArrayList<>();

    /** 送信済み履歴の1件。flag=true なら送信済み。 */
    public static class QueueEntry {
        public String name;
        public long time;
        public boolean flag;

        /**
         * A null date gives time 0, and the stored flag is the inverse of skip: skip=false means
         * sent.
         */
        public QueueEntry(String name, Date date, boolean skip) {
            this.name = name;
            this.time = date != null ? date.getTime() : 0;
            this.flag = !skip;
        }
    }

    /** 受信・送信の経過を伝えるイベント。action は 1/2/3 受信開始/終了/進捗、17/18/19 送信開始/終了/進捗。 */
    public static class TransferRequest {
        public String requestId;
        public int action;
        /** ローカルファイルのパス(受信中は状態メッセージ) */
        public String path;
        public String name;
        public String remoteName;
        /** 送信したファイル名(成功時のみ) */
        public String fileName;
        /** 変換後の結果コード 0=成功 */
        public int result;
        /** 元のエラーコード */
        public int errorCode;
        public Object errorInfo;

        public TransferRequest(String requestId) {
            this.requestId = requestId;
        }
    }

    public TransferManager() {
        load();
    }

    /** 履歴ファイルのパス */
    public static String getDataPath() {
        return new File(CCApp.getInstance().getFilesDir(), "SentHistory.txt").getAbsolutePath();
    }

    public static void deleteData(String path) {
        new File(path).delete();
    }

    /** 履歴ファイルを読み込む(1行: 名前 TAB 時刻 TAB 送信済み) */
    public final void load() {
        File file;
        try {
            // If the app instance or its files directory is not available yet, the
            // RuntimeException ends the load and leaves the history as it was.
            file = new File(getDataPath());
        } catch (RuntimeException e) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        synchronized (entries) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split("\t");
                    if (fields.length < 3) {
                        continue;
                    }
                    // Only a third field of exactly "1" marks the file as sent. For example,
                    // "a.jpg\t1500000000000\t1" gives time 1500000000000 and flag true.
                    QueueEntry entry = new QueueEntry(fields[0], new Date(Long.parseLong(fields[1])), !"1".equals(fields[2]));
                    entries.add(entry);
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
