/*
 * Camera command that reports a partial-transfer size to the SDK, using a fixed chunk size of 100
 * and the total passed in. execute runs the work on a separate single-use thread when the command
 * is active and on the caller's thread otherwise. In both cases the runnable resets the result,
 * does the work and finishes the command.
 */
package com.fenrovex.eos;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PartialTransferTask extends CameraCommand {

    public final PartialTransferRunnable transferRunnable;
    public final long totalSize;

    public final long chunkSize;

    final class PartialTransferRunnable implements Runnable {
        PartialTransferRunnable() {
        }

        @Override
        public final void run() {
            PartialTransferTask.this.result = ResultCode.NO_ERROR;
            PartialTransferTask.this.doWork();
            CameraCommand baseCameraCommand = PartialTransferTask.this;
            boolean notActive = true;
            if (baseCameraCommand.isActive()) {
                notActive = false;
            }
            // finish receives the inverse of isActive, so an active command finishes with false.
            baseCameraCommand.finish(notActive);
        }
    }

    public PartialTransferTask(EOSCamera eOSCamera, long totalSize) {
        super(eOSCamera);
        this.transferRunnable = new PartialTransferRunnable();
        this.chunkSize = 100L;
        this.totalSize = totalSize;
    }

    @Override
    public final void execute() {
        if (isActive()) {
            ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
            newSingleThreadExecutor.execute(this.transferRunnable);
            // shutdown lets the already queued runnable complete and then lets the thread end, so
            // no idle executor remains after each call.
            newSingleThreadExecutor.shutdown();
            return;
        }
        this.transferRunnable.run();
    }

    @Override
    public final void doWork() {
        try {
            SdkException.checkResult(SDK.EdsNotifySizeOfPartialDataTransfer(this.camera.cameraHandle, this.chunkSize, this.totalSize));
        } catch (SdkException e) {
            this.result = e.error;
        } catch (Exception e) {
            this.result = ResultCode.ERROR_FAILED;
        }
    }
}
