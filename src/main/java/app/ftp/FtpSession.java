/*
 * Runs FTP and FTPS work for one shared session: connecting and logging in, probing a connection,
 * closing it, and uploading single files with retries. Callers set the public fields on INSTANCE,
 * then submit FtpTask objects that all share the one FTPClient held in client. Each task picks its
 * branch by action code and reports through the TransferListener set or the SessionOwner.
 * connectAndLogin builds the client and walks into the remote directory, and an upload reconnects
 * through it whenever client is not connected. Results are integers (zero or server replies, or
 * negative local codes), judged by isFailureCode.
 */
package app.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLProtocolException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamException;
import org.apache.commons.net.util.TrustManagerUtils;

import app.transfer.TransferRequest;
import app.transfer.WavIdCache;
import app.transfer.WavNameCache;
import app.exif.ImageFiles;

public final class FtpSession {

    /**
     * Shared instance whose fields configure and hold the one live connection used by every
     * FtpTask created from it.
     */
    public static FtpSession INSTANCE = new FtpSession();

    // configuration
    public String host;
    /**
     * -1 means unset; SessionLauncher replaces it with the implicit FTPS port or the plain FTP
     * port before submitting a connect.
     */
    public int    port = -1;
    public String user;
    public String password;
    public String remoteDir;
    /**
     * Read by connectAndLogin: when true, missing levels of remoteDir are created and a trailing
     * blank gives -20; when false both cases give -21.
     */
    public boolean tolerateMissingDirs = false; // A flag to tolerate missing dirs.
    public boolean passiveMode;
    /**
     * secure selects FTPSClient; implicitSsl is passed to its constructor, so TLS starts on
     * connect rather than being negotiated after it.
     */
    public boolean secure = false;
    public boolean implicitSsl = false;
    /**
     * With secure, switches off certificate and host name checks in connectAndLogin.
     */
    public boolean trustAllCerts = false;

    /**
     * When set, the connection check skips its listing and uploads keep their names unchanged; the
     * file is still stored.
     */
    public boolean dryRun;
    /**
     * Read before each connect attempt and each upload pass; the connect action (1) resets it to
     * false.
     */
    public boolean cancelled = false;
    public ScheduledExecutorService executor = null;
    /**
     * Built by connectAndLogin and set to null by closeSession; a null client and a disconnected
     * one both count as not connected.
     */
    public FTPClient client = null;
    /**
     * Used for control and data socket timeouts, and as the connect timeout once the first connect
     * has worked.
     */
    public int timeoutMillis = 10000;
    /**
     * Caps counted upload passes in action 4; connect attempts inside connectAndLogin have their
     * own fixed cap of five.
     */
    public int maxRetries = 5;

    /**
     * Called synchronously on the task thread in HashSet order, which is unspecified.
     */
    public HashSet<TransferListener> listeners = new HashSet<>();

    /**
     * Action 2 fires onSessionClosed, action 1 fires onTransferStarted then onListingDone, and
     * action 4 fires onFileQueued then onTransferFinished.
     */
    public interface TransferListener {
        public void onSessionClosed(int resultCode);
        public void onTransferStarted();
        public void onFileFound(String localPath, String remotePath, long length);
        public void onFileQueued(String localPath, String remoteName);
        /**
         * origRemoteName is the name as queued; mappedRemoteName is the name used on the server,
         * which may carry a timestamp or a mapped WAV name.
         */
        public void onTransferFinished(int rCode, int requestId, String localPath, String origRemoteName, String mappedRemoteName);
        public void onListingDone(int errCode);
    }

    // Placeholder for trace logging; does nothing.
    public static void traceLog() {
    }

    // Placeholder for logging a submit result (0 queued, -1 bad path); does nothing.
    public static void notifyResult(int result) {
    }

    /**
     * Zero is success, every other negative code fails, and a positive value passes only as a 2xx
     * reply other than 226; for example 250 passes, while 226 and 550 both fail.
     */
    public static boolean isFailureCode(int code) {
        boolean isFailure;
        // -14 (already connected) is not treated as a failure.
        if (code == -14) {
            isFailure = false;
        } else {
            isFailure = (code < 0) || (code > 0 && !(FTPReply.isPositiveCompletion(code) && code != FTPReply.CLOSING_DATA_CONNECTION));
        }

        return isFailure;
    }

    public final boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Returns 0 after logout and disconnect, or -201 when nothing is connected; on an I/O error it
     * returns the last reply code and still tries to disconnect. client is cleared in every case,
     * so the next connect builds a new one.
     */
    public final int closeSession() {
        int rCode;
        if (!isConnected()) {
            rCode = -201;
        } else {
            try {
                client.logout();
                client.disconnect();
                rCode = 0;
            } catch (IOException e) {
                traceLog();
                rCode = client.getReplyCode();
                try {
                    client.disconnect();
                } catch (IOException e1) {
                    traceLog();
                }
            }
        }

        client = null;
        return rCode;
    }

    /**
     * One unit of work run on the session executor; action is fixed at construction and selects
     * the branch in run.
     */
    public final class FtpTask implements Runnable {
        // 1: connect, 2: close, 3: check connection, 4: upload
        public int action;
        public TransferRequest request;
        /**
         * Starts as a copy of dryRun; action 4 also sets it to true once the remote name has been
         * rewritten, so a retry does not rewrite the name a second time.
         */
        public boolean dryRunSnapshot;

        public FtpTask(int action) {
            dryRunSnapshot = dryRun;
            this.action = action;
            this.request = null;
        }

        /**
         * Upload task (action 4); the request's remoteName is rewritten in place during the
         * upload.
         */
        public FtpTask(TransferRequest request) {
            dryRunSnapshot = dryRun;
            this.action = 4;
            this.request = request;
        }

        @Override
        public final void run() {
            int resultCode = 0;

            switch (this.action) {
                // Reports 0, -201 when not connected, or the reply code of a failed logout.
                case 2: {
                    traceLog();
                    resultCode = closeSession();
                    for (TransferListener listener : listeners) {
                        listener.onSessionClosed(resultCode);
                    }
                    break;
                }
                // Connects, lists names as a live probe unless in dry run, then always closes, and
                // reports to owner rather than to the listeners. A -14 from connectAndLogin counts
                // as success, so an existing connection is probed and then closed.
                case 3: {
                    traceLog();

                    resultCode = connectAndLogin();
                    if (!isFailureCode(resultCode)) {
                        if (!isConnected()) {
                            resultCode = -201;
                        } else {
                            if (dryRun) {
                                resultCode = 0;
                            } else {
                                try {
                                    client.listNames();
                                    resultCode = 0;
                                } catch (SocketTimeoutException e) {
                                    traceLog();
                                    resultCode = -101;
                                } catch (IOException e) {
                                    traceLog();
                                    resultCode = -999;
                                }
                            }
                        }
                    }
                    if (isConnected()) {
                        closeSession();
                    }
                    if (owner != null) {
                        owner.onConnectionChecked(resultCode);
                    }
                    break;
                }
                // The cancel flag is cleared before connecting, so a cancel from earlier work does
                // not stop this connect; the connect code is then passed to onListingDone.
                case 1: {
                    traceLog();
                    for (TransferListener listener : listeners) {
                        listener.onTransferStarted();
                    }
                    cancelled = false;
                    resultCode = connectAndLogin();
                    for (TransferListener listener : listeners) {
                        listener.onListingDone(resultCode);
                    }
                    break;
                }
                // Each pass checks the cached WAV result and the cancel flag, connects if needed,
                // checks the local file, fixes the remote name once, stores the file, and on
                // failure closes the session before deciding whether to count a retry. The loop
                // ends on success, a cached result, cancel, -202, a connect failure that is not
                // retryable, or when retryCount reaches maxRetries, which returns the last
                // cStatus.
                case 4: {
                    traceLog();
                    // Kept so listeners get the queued name even after remoteName is rewritten
                    // below.
                    String origRemoteName = this.request.remoteName;
                    for (TransferListener listener : listeners) {
                        listener.onFileQueued(this.request.localPath, origRemoteName);
                    }

                    // A null path skips all work and reports -202; an empty path fails later with
                    // -1.
                    if (this.request.localPath != null) {
                        int cStatus = 0;
                        int retryCount = 0;
                        while (true) {
                            // With maxRetries 5, five counted failures end the loop with the code
                            // of the last failure.
                            if (retryCount >= maxRetries) {
                                resultCode = cStatus;
                                break;
                            }
                            traceLog();
                            int cachedResult = 0;
                            // For names containing .wav in any letter case, a non-zero result
                            // stored in WavIdCache for this groupId ends the upload with that
                            // result; the pattern also matches names such as a.WAV.tmp.
                            if (origRemoteName != null && origRemoteName.matches(".*\\.[wW][aA][vV].*")) {
                                WavIdCache cache = WavIdCache.getInstance();
                                if (cache.entries.get(this.request.groupId) != null) {
                                    cachedResult = cache.entries.get(this.request.groupId).intValue();
                                }
                            }
                            if (cachedResult != 0) {
                                resultCode = cachedResult;
                                break;
                            }
                            if (cancelled) {
                                resultCode = -100;
                                break;
                            }

                            // True when a connection was already open; a failure on it does not
                            // use up a retry unless it was a timeout.
                            boolean connectedInCurrentThread;
                            if (!isConnected()) {
                                cStatus = connectAndLogin();
                                connectedInCurrentThread = false;
                            } else {
                                connectedInCurrentThread = true;
                            }
                            // A reused connection keeps cStatus at its start value of 0, because
                            // every failed pass closes the session and forces a fresh connect on
                            // the next one.
                            if (isFailureCode(cStatus)) {
                                // Only connection resets, timeouts and generic errors are retried.
                                if (cStatus == -10 || cStatus == -101 || cStatus == -19) {
                                    retryCount++;
                                    continue;
                                }
                                resultCode = cStatus;
                                break;
                            }

                            if (cancelled) {
                                traceLog();
                                cStatus = -100;
                            } else {
                                // Starts as -1, which stays when the path is empty or no remote
                                // name can be derived; a missing local file gives -202.
                                cStatus = -1;
                                if (this.request.localPath != null && this.request.localPath.length() != 0) {
                                    File localFile = new File(this.request.localPath);
                                    if (localFile.exists()) {
                                        // A null or empty remoteName falls back to the local file
                                        // name, so /data/a.jpg is stored as a.jpg.
                                        if (this.request.remoteName == null || this.request.remoteName.length() == 0) {
                                            this.request.remoteName = localFile.getName();
                                        }
                                        if (this.request.remoteName.length() != 0) {
                                            cStatus = 0;
                                        }
                                    } else {
                                        cStatus = -202;
                                    }

                                    if (isFailureCode(cStatus)) {
                                        traceLog();
                                    } else {
                                        // Renaming happens at most once per task and never in dry
                                        // run: a WAV name with a WavNameCache entry for this
                                        // groupId becomes that mapped name with a WAV extension,
                                        // and any other name gets a timestamp from
                                        // TransferController.addTimestamp.
                                        if (!dryRun && !this.dryRunSnapshot) {
                                            String mappedRemoteName = null;
                                            if (this.request.remoteName.matches(".*\\.[wW][aA][vV].*")) {
                                                WavNameCache cache = WavNameCache.getInstance();
                                                if (cache.entries.get(this.request.groupId) != null) {
                                                    mappedRemoteName = cache.entries.get(this.request.groupId);
                                                }
                                            }
                                            if (mappedRemoteName == null) {
                                                this.request.remoteName = TransferController.addTimestamp(this.request.remoteName);
                                                // Keep this name on later retries.
                                                this.dryRunSnapshot = true;
                                            } else {
                                                this.request.remoteName = ImageFiles.replaceExtension(mappedRemoteName, "WAV");
                                                // Keep this name on later retries.
                                                this.dryRunSnapshot = true;
                                            }
                                        }

                                        if (!isFailureCode(cStatus)) {
                                            try {
                                                // The stream is opened anew on each pass and closed
                                                // in the finally block; the copy listener gets this
                                                // task and the stream for progress reporting.
                                                FileInputStream in = new FileInputStream(this.request.localPath);
                                                client.setCopyStreamListener(new CopyProgressAdapter(this, in));
                                                try {
                                                    // When storeFile returns false, cStatus takes the
                                                    // server reply, and a reply that isFailureCode
                                                    // accepts is turned into 0.
                                                    if (cStatus != -101 && !client.storeFile(this.request.remoteName, in)) {
                                                        traceLog();
                                                        cStatus = client.getReplyCode();
                                                        if (!isFailureCode(cStatus)) {
                                                            cStatus = 0;
                                                        }
                                                    }
                                                } catch (SocketTimeoutException e) {
                                                    traceLog();
                                                    cStatus = -101;
                                                } catch (IOException e) {
                                                    traceLog();
                                                    if (cancelled && e instanceof CopyStreamException) {
                                                        try {
                                                            client.abort();
                                                            client.deleteFile(this.request.remoteName); // Clean the failed file.
                                                        } catch (IOException e1) {
                                                            traceLog();
                                                        }
                                                        cStatus = -100;
                                                    } else {
                                                        cStatus = -204;
                                                    }
                                                } finally {
                                                    try {
                                                        in.close();
                                                    } catch (IOException e2) {
                                                        traceLog();
                                                    }
                                                }
                                            } catch (FileNotFoundException e) {
                                                traceLog();
                                                cStatus = -202;
                                            }
                                        }

                                        // A failed pass drops the connection so the next one
                                        // reconnects; on success any accepted reply is turned into
                                        // 0.
                                        if (isFailureCode(cStatus)) {
                                            try {
                                                client.disconnect();
                                            } catch (IOException e) {
                                                traceLog();
                                            }
                                        } else {
                                            cStatus = 0;
                                        }
                                    }
                                }
                            }

                            if (!isFailureCode(cStatus)) {
                                resultCode = cStatus;
                                break;
                            }
                            // Clears client so the next pass builds a fresh connection.
                            closeSession();
                            if (cStatus == -202) {
                                // No retries.
                                resultCode = cStatus;
                                break;
                            }

                            // A timeout always counts, even on a reused connection, and every
                            // failure on a new connection counts.
                            if (connectedInCurrentThread && cStatus != -101) {
                                traceLog(); // A failure on a reused connection does not use up a retry.
                            } else {
                                retryCount++;
                            }
                        }
                    } else {
                        resultCode = -202;
                    }

                    // Reports the final code with both the queued name and the final remote name,
                    // which stays the queued one when the loop ended before renaming.
                    for (TransferListener listener : listeners) {
                        listener.onTransferFinished(resultCode, this.request.groupId, this.request.localPath, origRemoteName, this.request.remoteName);
                    }
                    break;
                }
            }

        }

        /**
         * Returns -14 at once when already connected. Otherwise it builds a new client, connects
         * with up to five attempts, logs in, sets passive mode, FTPS data protection and binary
         * type, then enters remoteDir. Codes: -10 socket error, -101 timeout, -11 SSL protocol
         * error, -15 certificate path failure, -19 other I/O or protection setup error, -12 login
         * failure, -20 and -21 directory errors, -100 cancel.
         */
        public final int connectAndLogin() {
            if (isConnected()) {
                return -14;
            } else {
                if (secure) {
                    client = new FTPSClient(implicitSsl);
                    // Trust-all mode accepts any certificate and skips host name checks; otherwise
                    // host names are checked and any custom trust manager is cleared.
                    if (trustAllCerts) {
                        ((FTPSClient) client).setEndpointCheckingEnabled(false);
                        ((FTPSClient) client).setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
                    } else {
                        ((FTPSClient) client).setEndpointCheckingEnabled(true);
                        ((FTPSClient) client).setTrustManager(null);
                    }
                } else {
                    client = new FTPClient();
                }

                client.setAutodetectUTF8(true);
                client.setDefaultTimeout(timeoutMillis);
                client.setDataTimeout(timeoutMillis);
                // Connect attempts use a 5000 ms timeout, which is raised to timeoutMillis once
                // connected.
                client.setConnectTimeout(5000);

                int cStatus = 0;
                FTPClientConfig config = new FTPClientConfig();
                client.configure(config);

                // Only -10, -101 and -19 lead to another attempt; any server greeting, even a
                // refusing one such as 421, ends the loop at once.
                for (int retryCount = 0; retryCount < 5; ++retryCount) {
                    traceLog();
                    if (cancelled) {
                        return -100;
                    }
                    try {
                        client.connect(host, port);
                        cStatus = client.getReplyCode();
                        // A greeting other than 2xx leaves its reply code in cStatus, which
                        // isFailureCode treats as a failure.
                        if (!FTPReply.isPositiveCompletion(cStatus)) {
                            traceLog();
                            client.disconnect();
                        }
                    } catch (SocketException e) {
                        traceLog();
                        cStatus = -10;
                    } catch (SocketTimeoutException e) {
                        traceLog();
                        cStatus = -101;
                    } catch (SSLProtocolException e) {
                        traceLog();
                        cStatus = -11;
                    } catch (IOException e) {
                        traceLog();
                        // e.g. "javax.net.ssl.SSLHandshakeException: java.security.cert.CertPathValidatorException: ..."
                        if (e.toString().contains("CertPathValidatorException:")) {
                            cStatus = -15;
                        } else {
                            cStatus = -19;
                        }
                    }
                    if (cStatus != -10 && cStatus != -101 && cStatus != -19) {
                        break;
                    }
                }

                // After five retryable failures the code of the last one is returned.
                if (isFailureCode(cStatus)) {
                    if (client.isConnected()) {
                        try {
                            client.disconnect();
                        } catch (IOException e) {
                        }
                    }
                    return cStatus;
                }

                client.setConnectTimeout(timeoutMillis);

                try {
                    // A refused login and an I/O error during login both give -12.
                    if (!client.login(user, password)) {
                        client.logout();
                        cStatus = -12;
                    }
                } catch (IOException e) {
                    traceLog();
                    cStatus = -12;
                }

                if (!isFailureCode(cStatus)) {
                    if (passiveMode) {
                        client.enterLocalPassiveMode();
                        cStatus = client.getReplyCode();
                    }
                    if (!isFailureCode(cStatus)) {
                        // PBSZ 0 and PROT P ask for a protected data channel, and the reply to
                        // PROT becomes the status.
                        if (secure) {
                            try {
                                ((FTPSClient) client).execPBSZ(0);
                                ((FTPSClient) client).execPROT("P");
                                cStatus = client.getReplyCode();
                            } catch (SSLException e) {
                                traceLog();
                                cStatus = -19;
                            } catch (IOException e) {
                                traceLog();
                                cStatus = -19;
                            }
                        }
                    }
                }

                // cStatus takes the client's reply code even when setFileType threw.
                if (!isFailureCode(cStatus)) {
                    try {
                        client.setFileType(FTP.BINARY_FILE_TYPE);
                    } catch (IOException e) {
                        traceLog();
                    }
                    cStatus = client.getReplyCode();
                }

                // A remoteDir ending in an ASCII space or an ideographic space (U+3000) is
                // rejected: -20 when missing directories are tolerated, -21 otherwise.
                if (remoteDir != null && !remoteDir.isEmpty() && (remoteDir.endsWith(" ") || remoteDir.endsWith("\u3000"))) {
                    cStatus = tolerateMissingDirs ? -20 : -21;
                }

                // Enter the remote directory one level at a time, creating missing levels if tolerated.
                if (!isFailureCode(cStatus) && remoteDir != null && !remoteDir.isEmpty()) {
                    // Splitting "/a/b" gives "", "a", "b"; empty pieces are skipped, so each level
                    // is entered relative to the directory reached after login.
                    String[] dirs = remoteDir.split("/");
                    // Becomes true at the first level that cannot be entered when
                    // tolerateMissingDirs is set; from then on each level is created and entered
                    // without first trying to enter it.
                    boolean makeDir_state = false;
                    for (String dir : dirs) {
                        if (dir.isEmpty()) {
                            continue;
                        }

                        if (!makeDir_state) {
                            try {
                                if (!client.changeWorkingDirectory(dir)) {
                                    cStatus = -21;
                                }
                            } catch (IOException e) {
                                traceLog();
                                cStatus = -21;
                            }
                        }

                        // Without tolerance the first missing level ends the walk with -21.
                        if (cStatus == -21) {
                            if (tolerateMissingDirs) {
                                makeDir_state = true;
                            } else {
                                break; // abort finally
                            }
                        }

                        if (makeDir_state) {
                            try {
                                // A failed mkdir gives -20; a failed enter after mkdir or an I/O
                                // error gives -21; a successful create-and-enter resets cStatus to
                                // 0.
                                if (!client.makeDirectory(dir)) {
                                    cStatus = -20;
                                    break; // abort finally
                                }

                                if (client.changeWorkingDirectory(dir)) {
                                    cStatus = 0;
                                } else {
                                    cStatus = -21;
                                    break; // abort finally
                                }
                            } catch (IOException e) {
                                traceLog();
                                cStatus = -21;
                                break; // abort finally
                            }
                        }
                    }
                }

                // Failures from login onward close the session, which also clears client.
                if (isFailureCode(cStatus)) {
                    closeSession();
                }
                return cStatus;
            }
        }
    }

    /**
     * Receives the result of the connection check (action 3).
     */
    public interface SessionOwner {
        void onConnectionChecked(int resultCode);
    }

    /**
     * When null the check result is dropped.
     */
    public SessionOwner owner = null;
}
