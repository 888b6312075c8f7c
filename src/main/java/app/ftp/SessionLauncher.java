package app.ftp;

import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;

import app.transfer.FileCopier;
import app.transfer.TransferLog;
import app.dialog2.CameraError;

public final class SessionLauncher {
    public static SessionLauncher INSTANCE = new SessionLauncher();
    public ResultListener listener = null;

    public FtpClient.ClientListener transferListener = new FtpClient.ClientListener() {
        @Override
        public void onTransferProgress(TransferLog.Entry entry, int progress) {

        }

        @Override
        public void onTransferError(TransferLog.Entry entry) {

        }

        @Override
        public void onEntryTransferred(TransferLog.Entry entry) {

        }

        @Override
        public void onTransferFinished() {

        }

        @Override
        public void onTransferStarted() {

        }

        @Override
        public void onConnectResult(int errCode) {
            FtpClient.INSTANCE.listeners.remove(transferListener);
            if (errCode != 0) {
                listener.onResult(CameraError.create(111));
            } else {
                listener.onResult(CameraError.create(1));
            }
            listener = null;
        }
    };

    public final void launch(final ResultListener l) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener = l;
                FtpClient.INSTANCE.listeners.add(transferListener);

                FtpClient client = FtpClient.INSTANCE;
                if (client.protocol == FtpClient.Protocol.FTP || client.protocol == FtpClient.Protocol.FTPS || client.protocol == FtpClient.Protocol.SFTP) {
                    // Close an open connection before connecting again.
                    if (client.isConnected()) {
                        client.disconnect();
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {}
                    }
                }

                boolean ret = client.verifyConfig(null);
                if (ret) {
                    switch (client.protocol) {
                        case FTP:
                        case FTPS: {
                            int cachedResult = -1;
                            FtpSession ftp = FtpSession.INSTANCE;

                            if (ftp.host != null && ftp.host.length() != 0) {
                                if (ftp.port < 0) {
                                    if (ftp.implicitSsl && ftp.secure)
                                        ftp.port = FTPSClient.DEFAULT_FTPS_PORT;
                                    else
                                        ftp.port = FTP.DEFAULT_PORT;
                                }

                                if (ftp.user != null && ftp.user.length() != 0) {
                                    if (ftp.executor == null || ftp.executor.isTerminated()) {
                                        ftp.executor = Executors.newSingleThreadScheduledExecutor();
                                    }
                                    ftp.executor.submit(ftp.new FtpTask(1));
                                    cachedResult = 0;
                                }
                            }

                            ret = !FtpSession.isFailureCode(cachedResult);
                        }
                        break;
                        case SFTP: {
                            int cachedResult = -1;
                            SftpUploader sftp = SftpUploader.INSTANCE;

                            if (sftp.host != null && sftp.host.length() != 0 && sftp.port >= 0) {
                                if (sftp.user != null && sftp.user.length() != 0) {
                                    if (sftp.executor == null || sftp.executor.isTerminated()) {
                                        sftp.executor = Executors.newSingleThreadScheduledExecutor();
                                    }
                                    sftp.executor.submit(sftp.new ResetStateRunnable(1));
                                    cachedResult = 0;
                                }
                            }

                            ret = !FtpSession.isFailureCode(cachedResult);
                        }
                        break;
                        case IO:
                            FileCopier.INSTANCE.cancelled = false;
                            Runnable r = new SettingsReloadRunnable(client);
                            new Thread(r).start();
                            ret = true;
                            break;
                        default:
                            break;
                    }
                }
                if (!ret) {
                    client.reset();
                }
                if (!ret) {
                    FtpClient.INSTANCE.listeners.remove(transferListener);
                    listener.onResult(CameraError.create(111));
                }
            }
        }).start();
    }

    public static interface ResultListener {
        void onResult(CameraError error);
    }
}
