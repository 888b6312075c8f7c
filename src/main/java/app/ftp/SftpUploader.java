/*
 * Uploads local files to a remote server over SFTP with JSch, using a shared instance whose public
 * fields hold the connection settings, the open session and channel, and a cancel flag. Work runs
 * as UploadTask runnables whose task type, looked up through ErrorCodes.ordinal, selects connect,
 * disconnect, login test or single-file transfer. Every registered TransferListener hears of
 * progress and results. prepareRemote builds the session, retries transient failures, accepts an
 * unknown host key, opens the sftp channel and enters or creates the remote directory, closing
 * everything on any nonzero code. Results are integer codes where 0 means success.
 */
package app.ftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import app.exif.ImageFiles;
import app.transfer.WavIdCache;
import app.transfer.ErrorCodes;
import app.transfer.TransferRequest;
import app.transfer.WavNameCache;


import java.io.File;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;

/**
 * SFTPアップローダー
 *
 */
public final class SftpUploader {

    /**
     * 共有インスタンス
     */
    public static SftpUploader INSTANCE = new SftpUploader();

    /** リモート側の確認とファイル名の変換を省略する */
    public boolean skipRemoteCheck;
    /** リモートディレクトリが無ければ作成する */
    public boolean createMissingDirs = false;
    /** タイムアウト(ms) */
    public int timeoutMs = 10000;
    /** ファイル転送の試行回数 */
    public int maxRetries = 5;
    /** サーバー生存確認の間隔(ms) */
    public final int keepAliveInterval;
    /** タスクの実行スレッド */
    public ScheduledExecutorService executor;
    /** キャンセル要求 */
    public boolean cancelled;
    /** 切断時に解放するラッチ */
    public CountDownLatch closeLatch;
    /** 接続先ホスト */
    public String host;
    /** ユーザー名 */
    public String user;
    /** パスワード(鍵認証ではパスフレーズ) */
    public String password;
    /** 秘密鍵ファイルのパス */
    public String keyFile;
    /** 鍵認証を使う */
    public boolean usePublicKey;
    /** 接続先ポート */
    public int port;
    /** リモートディレクトリ */
    public String remoteDir;
    /** セッション */
    public Session session;
    /** SFTPチャネル */
    public ChannelSftp sftpChannel;

    /**
     * コンストラクタ
     */
    public SftpUploader() {
        // The keep-alive interval is final, so only this constructor sets it; connectSession
        // passes it to setServerAliveInterval together with a count of 3.
        keepAliveInterval = 10000;
        executor = null;
        cancelled = false;
        closeLatch = null;
        host = null;
        user = null;
        password = null;
        keyFile = null;
        usePublicKey = false;
        // Port 22 is the standard SSH port, used unless a caller overwrites this field.
        port = 22;
        remoteDir = null;
        session = null;
        sftpChannel = null;
    }

    /**
     * 処理の経過を記録する(出力先なし)<br>
     *
     * @param uploader 対象のアップローダー
     */
    public static void log(SftpUploader uploader) {
    }

    /**
     * 接続状況<br>
     *
     * @return 接続済みならtrue
     */
    public boolean isConnected() {
        // Only the channel's state is checked; a session that exists but has dropped counts as
        // connected only while the channel still reports connected.
        return null != session && null != sftpChannel
                && sftpChannel.isConnected();
    }

    /**
     * 接続を解除する<br>
     * <p>
     */
    public void disconnect() {
        // Each close is guarded, so calling disconnect twice or before any connection is harmless;
        // the channel is closed before the session it runs on.
        if (null != sftpChannel && sftpChannel.isConnected()) {
            sftpChannel.disconnect();
        }
        if (null != session && session.isConnected()) {
            session.disconnect();
        }

        // Both fields are cleared even when they were already disconnected, so isConnected turns
        // false and the next prepareRemote builds a fresh session.
        sftpChannel = null;
        session = null;

        // The latch is counted down once and then dropped, so a later disconnect cannot release it
        // a second time.
        if (null != closeLatch) {
            closeLatch.countDown();
            closeLatch = null;
        }
    }

    /**
     * 転送の状態変化を通知するリスナー<br>
     * 
     */
    public interface TransferListener {

        /**
         * 初期化直前<br>
         */
        void onBegin();

        /**
         * 転送開始するファイル名を通知する<br>
         *
         * @param localFullPath ファイルの絶対パス
         * @param remoteFileName リモートファイル名
         */
        void onFileStart(String localFullPath, String remoteFileName);

        /**
         * 転送済み(中断、失敗、取り消しで終了することも含む)<br>
         * 
         * @param errCode エラーコード 成功なら0
         * @param requestId 登録用ID
         * @param localFullPath ローカルファイルの絶対パス
         * @param remoteFileName リモートファイル名
         * @param convertedName 変換後のリモートファイル名
         */
        void onFileDone(
                int errCode,
                int requestId,
                String localFullPath,
                String remoteFileName,
                String convertedName);

        /**
         * 接続開始後に戻り値で結果を通知する
         *
         * @param errCode エラーコード 成功なら0
         */
        void onConnectResult(int errCode);

        /**
         * 切断されたことを通知する<br>
         *
         */
        void onDisconnected();

        /**
         * 進捗更新<br>
         * 
         * @param localFullPath ローカルファイルの絶対パス
         * @param remoteFileName リモートファイル名
         * @param sent 転送済みバイト数
         */
        void onProgress(
                String localFullPath, String remoteFileName, long sent);
    }

    /**
     * 転送結果を通知するコールバックI/F<br>
     */
    public interface TransferCallback {

    }

    /**
     * 転送の状態変化を通知するリスナーのリスト<br>
     */
    public HashSet<TransferListener> listeners = new HashSet<>();
    /**
     * 転送結果の通知先<br>
     */
    public TransferCallback callback = null;
    /**
     * 実行タスククラス<br>
     */
    public final class UploadTask implements Runnable {

        /**
         * コンストラクタ<br>
         * 
         * @param taskType タスクタイプ
         */
        public UploadTask(final int taskType) {
            // No request is attached, so this constructor suits only the task types that never
            // read request.
            this.taskType = taskType;
            this.request = null;
        }

        /**
         * コンストラクタ<br>
         * 
         * @param request 転送要求
         */
        public UploadTask(final TransferRequest request) {
            // 4: ファイル転送
            this.taskType = 4;
            this.request = request;
        }

        /** タスクタイプ */
        public int taskType;
        /** 転送要求 */
        public TransferRequest request;
        /** jsch */
        public JSch jsch = null;
        /** 変換記録フラグ */
        public boolean converted = false;

        /**
         * 処理を実行する<br>
         *
         */
        @Override
        public void run() {
            // The case is chosen by the ordinal that ErrorCodes maps taskType to, not by the raw
            // taskType value.
            switch (app.lookup.ErrorCodes.ordinal(taskType)) {
                case 0:
                    log(SftpUploader.this);
                    // ---処理開始を通知---
                    for (final TransferListener l : listeners) {
                        l.onBegin();
                    }

                    // The cancel flag is cleared before connecting, so a cancel left over from
                    // earlier transfers does not stop the new session's work.
                    cancelled = false;
                    int id = prepareRemote();
                    // ---初期化完了を通知---
                    for (final TransferListener l : listeners) {
                        // Listeners receive prepareRemote's code as is, including -14 when a
                        // connection already existed.
                        l.onConnectResult(id);
                    }
                    break;
                case 1:
                    // 切断要求の処理
                    log(SftpUploader.this);
                    // Disconnect runs whatever the current state is, and listeners are told in
                    // every case.
                    disconnect();
                    // ---切断してしまったことを通知---
                    for (final TransferListener l : listeners) {

                        l.onDisconnected();
                    }
                    break;
                case 2:
                    // ---テストと切断要求の処理(ListDirectory)---
                    log(SftpUploader.this);
                    // The login test connects, then reports -201 if prepareRemote returned 0 but
                    // the channel is still not connected.
                    id = prepareRemote();
                    int cause = 0;
                    if (0 == id) {
                        if (!isConnected()) {
                            id = -201;
                        } else {
                            if (!skipRemoteCheck) {
                                try {
                                    // Listing the current directory proves the channel can
                                    // actually serve requests; SFTP status 4 (SSH_FX_FAILURE) is
                                    // passed on as is and any other status becomes -22.
                                    sftpChannel.ls(".");
                                } catch (SftpException ex) {
                                    log(SftpUploader.this);
                                    cause = ex.id;
                                    if (4 == cause) {
                                        id = ex.id;
                                    } else {
                                        // 未知のエラー
                                        id = -22;
                                    }
                                }
                            }
                        }
                    }

                    // The test never leaves a session open, whether it passed or failed.
                    if (isConnected()) {
                        disconnect();
                    }
                    if (null != callback) {
                        // 結果を通知する
                        final StartUploadTask task
                                = ((StartUploadTask.LoginTestCallback) callback).getTask();
                        if (null != task.listener) {
                            // -19は-11として通知する
                            if (-19 == id) {
                                id = -11;
                            }
                            // The raw code is classified for the listener, which also gets the raw
                            // code as a second argument.
                            final int result = ErrorCodes.classify(id);
                            // リスナー設定済み
                            ((LoginTestResultListener) task.listener).onResult(result, id);
                        }
                        // The owner is reset whenever a callback exists, even when no listener was
                        // set to receive the result.
                        task.owner.reset();
                    }
                    break;
                case 3:
                    // ---ファイル転送要求の処理---
                    log(SftpUploader.this);

                    // The remote name is captured before any renaming, so onFileDone can report
                    // both the requested and the converted name.
                    final String destPath = request.remoteName;

                    // ---ファイル転送要求の開始を通知---
                    for (final TransferListener l : listeners) {
                        l.onFileStart(
                                request.localPath,
                                destPath);
                    }

                    // ---ファイル転送処理の実行---
                    id = -100;
                    // The do-while(false) block lets any failure break straight to the completion
                    // notice below.
                    do {
                        if (null == request.localPath) {
                            id = -202;
                            break;
                        }

                        int prepared = 0;
                        int i = 0;
                        // The counter is declared outside the loop so that after it ends the code
                        // can tell whether all retries were used up.
                        for (; i < maxRetries; i++) {

                            // WAVファイルは要求IDに登録された状態コードを確認する
                            int status = 0;
                            // For names containing a .wav extension in any case (for example
                            // "rec.WAV.tmp") a nonzero code stored in WavIdCache under the group
                            // ID ends the transfer with that code.
                            if (null != destPath
                                    && destPath.matches(".*\\.[wW][aA][vV].*")) {
                                final WavIdCache camera = WavIdCache.getInstance();
                                if (null != camera.entries.get(request.groupId)) {
                                    status = camera.entries.get(request.groupId).intValue();
                                }
                            }

                            if (0 != status) {
                                id = status;
                                break;
                            }
                            // 要キャンセル
                            if (cancelled) {
                                break;
                            }
                            // 未接続なら接続する
                            if (!isConnected()) {
                                // A connection is made only when none is open; after a failed
                                // attempt disconnect has already run, so each retry reconnects.
                                prepared = prepareRemote();
                            }
                            if (0 != prepared) {
                                // リトライするかを判定
                                if (prepared == -10
                                        || prepared == -101
                                        || prepared == -19) {
                                    continue;
                                }
                                id = prepared;
                                break;
                            }
                            // キャンセルがかかってる場合
                            if (cancelled) {
                                // A cancel that arrives after connecting but before the upload
                                // gives -100 without sending anything.
                                status = -100;
                            } else {
                                // Status starts at -1, so an empty local path or an empty remote
                                // name falls through as a failure.
                                status = -1;
                                if (null != request.localPath
                                        && 0 != request.localPath.length()) {
                                    // ファイル存在を確認
                                    final File local = new File(request.localPath);
                                    if (local.exists()) {
                                        if (null == request.remoteName
                                                || 0 == request.remoteName.length()) {
                                            // リモート名が無ければローカルと同じにする
                                            request.remoteName = local.getName();
                                        }

                                        if (0 != request.remoteName.length()) {
                                            status = 0;
                                        }
                                    } else {
                                        status = -202;
                                    }
                                    if (0 != status) {
                                        log(SftpUploader.this);
                                    } else {
                                        // The converted flag lives on the task, so the remote name
                                        // is renamed only once across retries instead of gaining
                                        // another timestamp on each attempt.
                                        if (!skipRemoteCheck && !converted) {
                                            // 登録された名前があればそれを使い、無ければタイムスタンプを付ける
                                            String change = null;
                                            if (request.remoteName.matches(
                                                    ".*\\.[wW][aA][vV].*")) {
                                                final WavNameCache cache = WavNameCache.getInstance();
                                                if (null != cache.entries.get(request.groupId)) {
                                                    change = cache.entries.get(request.groupId);
                                                }
                                            }
                                            // Without a name cached under the group ID the name
                                            // gets a timestamp from
                                            // TransferController.addTimestamp; with one, the
                                            // cached name is used with its extension replaced by
                                            // WAV.
                                            if (null == change) {
                                                request.remoteName = TransferController
                                                        .addTimestamp(request.remoteName);
                                                converted = true;
                                            } else {
                                                // 拡張子をWAVに変更しておく
                                                request.remoteName = ImageFiles
                                                        .replaceExtension(change, "WAV");
                                                converted = true;
                                            }
                                        }

                                        final JschProgressMonitor monitor
                                                = new JschProgressMonitor(this);
                                        try {

                                            // Mode 0 is JSch's overwrite mode, so an existing
                                            // remote file of the same name is replaced, and the
                                            // monitor reports bytes sent as the upload proceeds.
                                            sftpChannel.put(request.localPath,
                                                    request.remoteName, monitor, 0);
                                        } catch (final SftpException ex) {
                                            log(SftpUploader.this);
                                            status = ex.id;
                                        }

                                        // If cancellation happened during the upload, the partial
                                        // remote file is removed and the result becomes -100,
                                        // unless the removal itself fails, in which case its SFTP
                                        // status is reported.
                                        if (cancelled) {
                                            status = -100;
                                            try {
                                                sftpChannel.rm(request.remoteName);
                                            } catch (final SftpException ex) {
                                                log(SftpUploader.this);
                                                status = ex.id;
                                            }
                                        }
                                    }
                                }
                            }

                            // Any failure drops the connection; SFTP status 3 (permission denied)
                            // and a missing local file (-202) end at once, every other code is
                            // kept in prepared and retried.
                            if (0 != status) {
                                disconnect();
                                if (status != 3 && status != -202) {
                                    // リトライする
                                    prepared = status;
                                    continue;
                                }
                            }
                            id = status;
                            break;
                        }
                        // When every attempt failed, the last code is reported; for example with
                        // maxRetries 5 and five connection refusals, i reaches 5 and the result is
                        // -10.
                        if (maxRetries <= i) {
                            // 試行回数を使い切ったときは最後のエラー
                            id = prepared;
                        }
                    } while (false);
                    // ---転送完了を通知---
                    for (final TransferListener l : listeners) {
                        // Listeners get exactly one completion notice per request, success or
                        // failure, with the original destination and the final converted remote
                        // name.
                        l.onFileDone(
                                id,
                                request.groupId,
                                request.localPath,
                                destPath,
                                request.remoteName);
                    }
                    break;
            }
        }

        /**
         * 接続する<br>
         * 
         * @return エラーコードか0
         */
        public int openSession() {

            // getSession only builds the session object without touching the network; any failure
            // here is reported as -1.
            int id = 0;
            try {
                session = jsch.getSession(user, host, port);
            } catch (final JSchException ex) {
                log(SftpUploader.this);
                id = -1;
            }
            return id;
        }

        /**
         * セッションを接続する<br>
         * 
         * @return エラーコードか0
         */
        public int connectSession() {
            // -999 means openSession has not produced a session to connect.
            if (null == session) {
                return -999;
            }
            int id = 0;
            try {
                // With key authentication the password field is the key passphrase and was already
                // given to addIdentity, so it is not set as a login password.
                if (!usePublicKey && null != password) {
                    session.setPassword(password);
                }
                // 5秒で接続結果が出る
                session.connect(5000);
                // The read timeout is applied after connecting, so it governs later channel
                // traffic rather than the 5-second connect above.
                session.setTimeout(timeoutMs);
                // 一定時間のChannelアクションがないと切断と判定される。
                session.setServerAliveInterval(keepAliveInterval);
                // 3回応答がなければ切断と判定する
                session.setServerAliveCountMax(3);
            } catch (final JSchException ex) {
                final String err = ex.getMessage();
                // Errors are told apart by substrings of the JSch message and checked in this
                // order; anything unmatched becomes -19, which callers treat as retryable.
                if (err.contains("UnknownHostKey:")) {
                    // ホスト鍵が未登録
                    id = -16;
                } else if (err.contains("timeout:")) {
                    id = -101;
                } else if (err.contains("ConnectException")) {
                    id = -10;
                } else if (err.contains("Auth fail")
                        || err.contains("USERAUTH fail")) {
                    id = -12;
                } else if (err.contains("NoRouteToHostException")) {
                    id = -101;
                } else {
                    id = -19;
                }

                // -16 is not logged because prepareRemote handles an unknown host key by
                // registering it and reconnecting.
                if (-16 != id) {
                    log(SftpUploader.this);
                }
            }
            return id;
        }

        /**
         * 接続してカレントディレクトリを設定する<br>
         * 
         * @return 成功: 0 失敗: エラーコード
         */
        public int prepareRemote() {
            // -14 is returned when a connection already exists; the transfer path calls this only
            // when not connected.
            if (isConnected()) {
                return -14;
            }

            int id = 0;
            // A new JSch instance is made on each call, so identities added by earlier calls do
            // not carry over.
            jsch = new JSch();

            // 鍵認証
            if (usePublicKey) {
                // A missing key file gives -999 before any network access; an empty password means
                // the key is loaded without a passphrase.
                File keyF = new File(keyFile);
                if (!keyF.exists()) {
                    id = -999;
                } else {
                    try {
                        if (null == password || 0 == password.length()) {
                            jsch.addIdentity(keyFile);
                        } else {
                            jsch.addIdentity(keyFile, password);
                        }
                    } catch (final JSchException ex) {
                        log(SftpUploader.this);
                        id = -1;
                    }
                }
            }

            if (0 == id) {
                id = openSession();
            }

            if (0 == id) {
                // Up to five connection attempts are made while the result stays -10, -101 or -19;
                // any other code, including success, stops the loop.
                for (int retry = 0; retry < 5; retry++) {
                    log(SftpUploader.this);

                    id = connectSession();
                    if (-16 == id) {
                        // 未知のホストの鍵を登録して接続しなおす
                        final HostKeyRepository repos
                                = jsch.getHostKeyRepository();
                        // The host key offered by the failed session is added to the repository,
                        // then a fresh session is created and connected once more within the same
                        // attempt.
                        repos.add(session.getHostKey(), session.getUserInfo());
                        jsch.setHostKeyRepository(repos);
                        id = openSession();
                        if (0 == id) {
                            // 新しいセッションで接続しなおす
                            id = connectSession();
                        }
                    }
                    if (id != -10 && id != -101 && id != -19) {
                        break;
                    }
                }
            }

            if (0 == id) {
                try {
                    // Failure to open or connect the sftp channel is reported as -11.
                    sftpChannel = (ChannelSftp) session.openChannel("sftp");
                    sftpChannel.connect(timeoutMs);
                } catch (final JSchException ex) {
                    log(SftpUploader.this);
                    id = -11;
                }
            }
            String pathStr = remoteDir;
            // 末尾の空白は不正なパスとする
            if (null != pathStr && !pathStr.isEmpty()
                    && (pathStr.endsWith(" ") || pathStr.endsWith("\u3000"))) {
                if (createMissingDirs) {
                    id = -20;
                } else {
                    id = -21;
                }
            }

            if (0 == id && null != pathStr && !pathStr.isEmpty()) {
                // The limit -1 keeps empty pieces, so "/a/b/" splits into "", "a", "b", ""; a
                // leading empty piece becomes "/" for absolute paths and other empty pieces are
                // skipped.
                final String[] dirs = remoteDir.split("/", -1);
                boolean makeDir = false;
                if (!createMissingDirs) {
                    // ディレクトリを作らないので1回の試行でわかる
                    try {
                        // Without directory creation a single cd of the whole path decides the
                        // result, and any failure becomes -21.
                        sftpChannel.cd(remoteDir);
                    } catch (final SftpException ex) {
                        log(SftpUploader.this);
                        id = -21;
                    }
                } else {
                    // 見つからない階層からはディレクトリを作成する
                    if (remoteDir.startsWith("/")) {
                        dirs[0] = "/";
                    }
                    for (String s : dirs) {
                        if (s.isEmpty()) {
                            continue;
                        }
                        // Segments are entered one by one until the first cd fails; that segment
                        // and every later one are then created and entered, for example with
                        // "/a/b" and b missing: cd "/", cd a, cd b fails, mkdir b, cd b, result 0.
                        if (!makeDir) {
                            try {
                                sftpChannel.cd(s);
                            } catch (final SftpException ex) {
                                log(SftpUploader.this);
                                id = ex.id;
                                makeDir = true;
                            }
                        }
                        if (makeDir) {
                            try {
                                sftpChannel.mkdir(s);
                                sftpChannel.cd(s);
                                // 成功
                                id = 0;
                            } catch (final SftpException ex) {
                                log(SftpUploader.this);
                                id = -20;
                                break;
                            }
                        }
                    }
                }
            }
            // On any failure both channel and session are closed and cleared, so isConnected is
            // false and the next call starts from scratch.
            if (0 != id && null != sftpChannel) {
                sftpChannel.disconnect();
                sftpChannel = null;
            }
            if (0 != id && null != session) {
                session.disconnect();
                session = null;
            }
            return id;
        }
    }

}
