package app.ftp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.transfer.ErrorCodes;

public final class ConnectionTestTask implements Runnable {

    public final TransferController presenter;

    public final TransferController.Marker callback;

    public ConnectionTestTask(TransferController presenter, LoginTestResultListener callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public final void run() {
        FtpSession session = FtpSession.INSTANCE;
        // The check result goes to the login test listener, then the controller state is reset.
        FtpSession.SessionOwner owner = new FtpSession.SessionOwner() {
            @Override
            public void onConnectionChecked(int resultCode) {
                callback.onResult(ErrorCodes.classify(resultCode), resultCode);
                presenter.reset();
            }
        };
        // Drops any open session so the test starts on a fresh connection.
        if (session.isConnected()) {
            session.closeSession();
        }
        // Clears an earlier cancel before the new task is queued.
        session.cancelled = false;
        // Recreate the executor if it was never created or has already shut down
        ExecutorService executor = session.executor;
        if (executor == null || executor.isShutdown()) {
            session.executor = Executors.newSingleThreadScheduledExecutor();
        }
        // The owner is set before submit, so the queued task sees this test's owner.
        session.owner = owner;
        session.executor.submit(session.new FtpTask(3));
    }
}
