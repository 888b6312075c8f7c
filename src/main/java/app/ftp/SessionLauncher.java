/*
 * Starts a connection for the configured transfer protocol on a background thread and reports the
 * outcome to a ResultListener. launch registers transferListener with TransferController.instance,
 * applies the configuration, then submits a connect task to the FTP/FTPS or SFTP executor, or
 * starts a settings reload for the smartphone protocol. When setup fails it reports CameraError
 * 111 at once; otherwise the registered transferListener reports 1 or 111 through onPercentChanged
 * and removes itself.
 */
package app.ftp;

import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;

import app.transfer.FileCopier;
import transfer.TransferManager;
import app.dialog2.CameraError;

public final class SessionLauncher {
    public static SessionLauncher INSTANCE = new SessionLauncher();
    /**
     * Set by launch and cleared once a result is delivered; a second launch before then replaces
     * it.
     */
    public ResultListener listener = null;

    /**
     * Only onPercentChanged acts: it removes this listener, reports CameraError 111 for a non-zero
     * code and 1 for zero, then clears listener.
     */
    public TransferController.TransferListener transferListener = new TransferController.TransferListener() {
        @Override
        public void onTransferProgress(TransferManager.TransferRequest entry, int progress) {

        }

        @Override
        public void onTransferError(TransferManager.TransferRequest entry) {

        }

        @Override
        public void onTransferStatus(TransferManager.TransferRequest entry) {

        }

        @Override
        public void onTransferFinished() {

        }

        @Override
        public void onAllFinished() {

        }

        @Override
        public void onPercentChanged(int errCode) {
            TransferController.instance.listeners.remove(transferListener);
            if (errCode != 0) {
                listener.onResult(CameraError.create(111));
            } else {
                listener.onResult(CameraError.create(1));
            }
            listener = null;
        }
    };

    /**
     * All work runs on a new thread, so launch returns at once and the result arrives on another
     * thread.
     */
    public final void launch(final ResultListener l) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener = l;
                TransferController.instance.listeners.add(transferListener);

                TransferController client = TransferController.instance;
                if (client.protocol == TransferController.ProtocolType.FTP || client.protocol == TransferController.ProtocolType.FTPS || client.protocol == TransferController.ProtocolType.SFTP) {
                    // Close an open connection before connecting again.
                    if (client.isConnected()) {
                        client.startTransfer();
                        try {
                            // The 500 ms pause gives that call time to act before the
                            // configuration is applied again; an interrupt only cuts the pause
                            // short.
                            Thread.sleep(500);
                        } catch (Exception e) {}
                    }
                }

                boolean ret = client.applyConfig(null);
                if (ret) {
                    switch (client.protocol) {
                        case FTP:
                        case FTPS: {
                            int cachedResult = -1;
                            FtpSession ftp = FtpSession.INSTANCE;

                            if (ftp.host != null && ftp.host.length() != 0) {
                                // An unset port (-1) becomes 990 for implicit FTPS and 21
                                // otherwise, so explicit FTPS also uses 21.
                                if (ftp.port < 0) {
                                    if (ftp.implicitSsl && ftp.secure)
                                        ftp.port = FTPSClient.DEFAULT_FTPS_PORT;
                                    else
                                        ftp.port = FTP.DEFAULT_PORT;
                                }

                                if (ftp.user != null && ftp.user.length() != 0) {
                                    // A single-thread executor runs tasks in submit order, so
                                    // later upload tasks wait for this connect; a missing or
                                    // terminated executor is replaced.
                                    if (ftp.executor == null || ftp.executor.isTerminated()) {
                                        ftp.executor = Executors.newSingleThreadScheduledExecutor();
                                    }
                                    ftp.executor.submit(ftp.new FtpTask(1));
                                    cachedResult = 0;
                                }
                            }

                            // cachedResult stays -1 when host or user is empty, which makes ret
                            // false.
                            ret = !FtpSession.isFailureCode(cachedResult);
                        }
                        break;
                        case SFTP: {
                            int cachedResult = -1;
                            SftpUploader sftp = SftpUploader.INSTANCE;

                            // SFTP needs a port that is already set, since no default is filled in
                            // here.
                            if (sftp.host != null && sftp.host.length() != 0 && sftp.port >= 0) {
                                if (sftp.user != null && sftp.user.length() != 0) {
                                    if (sftp.executor == null || sftp.executor.isTerminated()) {
                                        sftp.executor = Executors.newSingleThreadScheduledExecutor();
                                    }
                                    sftp.executor.submit(sftp.new UploadTask(1));
                                    cachedResult = 0;
                                }
                            }

                            ret = !FtpSession.isFailureCode(cachedResult);
                        }
                        break;
                        case Smartphone:
                            FileCopier.INSTANCE.cancelled = false;
                            Runnable r = new SettingsReloadRunnable(client);
                            new Thread(r).start();
                            ret = true;
                            break;
                        default:
                            break;
                    }
                }
                // ret is false when applyConfig fails or a required host or user field is empty;
                // the controller is then reset and 111 is reported directly.
                if (!ret) {
                    client.reset();
                }
                if (!ret) {
                    TransferController.instance.listeners.remove(transferListener);
                    listener.onResult(CameraError.create(111));
                }
            }
        }).start();
    }

    public static interface ResultListener {
        void onResult(CameraError error);
    }
}
