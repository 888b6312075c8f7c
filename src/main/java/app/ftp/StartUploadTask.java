/*
 * Starts a login test on the shared SftpUploader by closing any open connection, clearing its
 * cancel flag, ensuring a live single-thread executor, registering a callback that leads back to
 * this task, and submitting an UploadTask with type 3; the uploader later reads owner and listener
 * through that callback.
 */
package app.ftp;

import java.util.concurrent.Executors;

public final class StartUploadTask implements Runnable {

    public StartUploadTask(TransferController owner,
            LoginTestResultListener listener) {
        this.owner = owner;
        this.listener = listener;
    }
    /** 親コンポーネント */
    public final TransferController owner;
    /** ログインテスト結果のリスナー */
    public final TransferController.Marker listener;

    /**
     * 結果の通知先として登録するコールバック<br>
     */
    final class LoginTestCallback implements SftpUploader.TransferCallback {

        /**
         * 登録元のタスクを返す<br>
         *
         * @return 登録元のタスク
         */
        StartUploadTask getTask() {
            return StartUploadTask.this;
        }
    }

    /**
     * 処理を実行する<br>
     *
     */
    @Override
    public void run() {
        SftpUploader.TransferCallback callback = new LoginTestCallback();

        final SftpUploader sut = SftpUploader.INSTANCE;
        if (sut.isConnected()) {
            sut.disconnect();
        }
        sut.cancelled = false;
        if (null == sut.executor) {
            sut.executor = Executors.newSingleThreadScheduledExecutor();
        } else {
            // An executor that has fully terminated is replaced, since it would reject the new
            // task.
            if (sut.executor.isTerminated()) {
                sut.executor = Executors.newSingleThreadScheduledExecutor();
            }
        }
        // The callback is set before the task is submitted so the task finds it when it reports
        // the result.
        sut.callback = callback;
        // 3: ログインテスト
        sut.executor.submit(sut.new UploadTask(3));
    }
}
