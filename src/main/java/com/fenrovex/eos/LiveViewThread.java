/*
 * Runs the live-view loop. A background thread reads state and transferState under the instance
 * lock and, while state is 1 and a camera exists, enqueues LiveViewTask commands on the command
 * queue, pausing between rounds. Each task downloads a frame into the shared static containers,
 * wraps the image bytes in a FrameBuffer and posts a notifier to the main-thread handler, which
 * publishes the frame on the event bus. updateTransferState, startDownloadFrames and stop change
 * the shared fields and call notify to wake a waiting loop, and stop also joins the thread.
 */
package com.fenrovex.eos;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.EnumSet;

public final class LiveViewThread implements Runnable {

    public static final LiveViewThread instance = new LiveViewThread();

    /**
     * Sets the pause between rounds: 200 ms on a single-core device and 20 ms otherwise.
     */
    public static final int processorCount = Runtime.getRuntime().availableProcessors();

    /**
     * These output slots are shared by every LiveViewTask. The image slot starts with a 2 MiB
     * buffer (2 × 1024 × 1024 bytes).
     */
    public static SDK.ObjectContainer imageData = new SDK.ObjectContainer(new byte[2097152]);

    public static SDK.ObjectContainer zoomRect = new SDK.ObjectContainer();

    public static SDK.ObjectContainer visibleRect = new SDK.ObjectContainer();

    public static SDK.ObjectContainer sizeRect = new SDK.ObjectContainer();

    public static SDK.ObjectContainer evfMode = new SDK.ObjectContainer();

    public static SDK.ObjectContainer focusInfo = new SDK.ObjectContainer();

    public static SDK.ObjectContainer zoomValue = new SDK.ObjectContainer();

    public static SDK.ObjectContainer histogramStatus = new SDK.ObjectContainer();

    public static SDK.ObjectContainer evfFlags = new SDK.ObjectContainer();

    public static SDK.ObjectContainer coordinateValues = new SDK.ObjectContainer();

    public static SDK.ObjectContainer areaRect = new SDK.ObjectContainer();

    public static SDK.ObjectContainer clipRect = new SDK.ObjectContainer();

    public static SDK.ObjectContainer shootingInfo = new SDK.ObjectContainer();

    public static SDK.ObjectContainer lensInfo = new SDK.ObjectContainer();

    public static SDK.ObjectContainer angleValue = new SDK.ObjectContainer();

    public static SDK.ObjectContainer pictureInfo = new SDK.ObjectContainer();

    /**
     * stop joins and clears this thread, and while it is null stop does nothing.
     */
    public Thread thread;

    /**
     * 0 parks the loop, 1 makes it download frames and -1 ends it. It is guarded by the instance
     * lock.
     */
    public int state = 0;

    /**
     * Copied from the camera's transfer counter. A value of 2 suspends downloads until it changes,
     * and 1 adds a one-second delay before each download.
     */
    public int transferState = 0;

    /**
     * Frame notifications run on the main thread through this handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Next message code for post, cycling through four values.
     */
    public int messageId = 268435456;

    public static final class LiveViewTask extends CameraCommand {
        public LiveViewThread owner;

        public static final class LiveViewFrameNotifier implements Runnable {
            public final FrameBuffer frame;

            public LiveViewFrameNotifier(FrameBuffer frameBuffer) {
                this.frame = frameBuffer;
            }

            /**
             * Wraps the frame in event 50 and publishes it for the camera that EOSCore currently
             * holds.
             */
            @Override
            public final void run() {
                FrameBuffer frameBuffer = this.frame;
                CoreEvent coreEvent = new CoreEvent(50, frameBuffer);
                EventBus.instance.publish(CoreEvent.EventType.EOS_CAMERA_EVENT, EOSCore.INSTANCE.camera, coreEvent);
            }
        }

        public LiveViewTask(EOSCamera eOSCamera, LiveViewThread liveViewThread) {
            // These are the command types that updateTransferState and startDownloadFrames pass to
            // cancelCommands, so pending tasks of this class fall within the set cancelled there.
            super(eOSCamera, EnumSet.of(AsyncCommand2.CommandType.CameraCommand, AsyncCommand2.CommandType.DownloadEvfCommand));
            this.owner = liveViewThread;
        }

        @Override
        public final void doWork() {
            try {
                long handle = this.camera.cameraHandle;
                // With a zero handle nothing is downloaded and result keeps its prior value.
                if (handle != 0L) {
                    int downloadResult = SDK.DownloadLiveViewData(handle, LiveViewThread.imageData, LiveViewThread.zoomRect, LiveViewThread.visibleRect, LiveViewThread.sizeRect, LiveViewThread.evfMode, LiveViewThread.zoomValue, LiveViewThread.histogramStatus, LiveViewThread.evfFlags, LiveViewThread.coordinateValues, LiveViewThread.areaRect, LiveViewThread.clipRect, LiveViewThread.shootingInfo, LiveViewThread.lensInfo, LiveViewThread.angleValue, LiveViewThread.pictureInfo);
                    // Status 128 becomes an SdkException with ResultCode(2, 128). Any other
                    // non-zero status skips the frame without setting an error.
                    SdkException.throwIf(downloadResult == 128, new ResultCode(2, 128));
                    if (downloadResult == 0) {
                        byte[] imageBytes = (byte[]) LiveViewThread.imageData.get();
                        if (LiveViewThread.zoomRect.get() != null) {
                            Rect rect = (Rect) LiveViewThread.zoomRect.get();
                        }
                        if (LiveViewThread.visibleRect.get() != null) {
                            Rect rect = (Rect) LiveViewThread.visibleRect.get();
                        }
                        if (LiveViewThread.evfMode.get() != null) {
                            ((Integer) LiveViewThread.evfMode.get()).intValue();
                        }
                        if (LiveViewThread.sizeRect.get() != null) {
                            ((Rect) LiveViewThread.sizeRect.get()).width();
                            ((Rect) LiveViewThread.sizeRect.get()).height();
                        }
                        if (LiveViewThread.zoomValue.get() != null) {
                            ((Integer) LiveViewThread.zoomValue.get()).intValue();
                        }
                        if (LiveViewThread.histogramStatus.get() != null) {
                            ((Integer) LiveViewThread.histogramStatus.get()).intValue();
                        }
                        if (LiveViewThread.evfFlags.get() != null) {
                            ((Integer) LiveViewThread.evfFlags.get()).intValue();
                        }
                        if (LiveViewThread.coordinateValues.get() != null) {
                            int[] values = (int[]) LiveViewThread.coordinateValues.get();
                            int first = values[0];
                            int second = values[1];
                            int third = values[2];
                            int fourth = values[3];
                            int fifth = values[4];
                        }
                        if (LiveViewThread.areaRect.get() != null) {
                            Rect rect = (Rect) LiveViewThread.areaRect.get();
                        }
                        if (LiveViewThread.clipRect.get() != null) {
                            Rect rect = (Rect) LiveViewThread.clipRect.get();
                        }
                        if (LiveViewThread.shootingInfo.get() != null) {
                            ShootingInfoData shootingInfoData = (ShootingInfoData) LiveViewThread.shootingInfo.get();
                        }
                        if (LiveViewThread.lensInfo.get() != null) {
                            LensInfoData lensInfoData = (LensInfoData) LiveViewThread.lensInfo.get();
                        }
                        if (LiveViewThread.angleValue.get() != null) {
                            ((Integer) LiveViewThread.angleValue.get()).intValue();
                        }
                        if (LiveViewThread.pictureInfo.get() != null) {
                            PictureInfo info = (PictureInfo) LiveViewThread.pictureInfo.get();
                        }
                        // Focus info follows the same status rule, so status 128 aborts the frame
                        // before it is posted.
                        int focusResult = SDK.GetFocusInfo(this.camera.cameraHandle, LiveViewThread.focusInfo);
                        SdkException.throwIf(focusResult == 128, new ResultCode(2, 128));
                        if (focusResult == 0 && LiveViewThread.focusInfo.get() != null) {
                            EOSData.EOSFocusInfoData focusInfoData = (EOSData.EOSFocusInfoData) LiveViewThread.focusInfo.get();
                        }
                        this.owner.getClass();
                        this.owner.getClass();
                        FrameBuffer.FrameBufferParams frameBufferParams = new FrameBuffer.FrameBufferParams();
                        frameBufferParams.data = imageBytes;
                        FrameBuffer frameBuffer = new FrameBuffer(frameBufferParams);
                        // Posting hands the frame to the main thread, and this worker returns once
                        // the message is queued.
                        this.owner.post(new LiveViewFrameNotifier(frameBuffer));
                    }
                }
            } catch (SdkException e) {
                this.result = e.error;
            } catch (Exception e) {
                // Any other exception, such as a failed cast of a container value, becomes
                // ERROR_FAILED.
                this.result = ResultCode.ERROR_FAILED;
            }
        }
    }

    /**
     * Reads the counter from the camera's prop1280 TransferFlags when a camera exists, cancels
     * pending live-view commands and wakes the loop so it re-checks the new value.
     */
    public final void updateTransferState() {
        synchronized (this) {
            EOSCamera camera = EOSCore.INSTANCE.camera;
            if (camera != null) {
                this.transferState = ((TransferFlags) camera.prop1280.getValue()).counter.get();
            }
            CommandQueue.INSTANCE.cancelCommands(EnumSet.of(AsyncCommand2.CommandType.CameraCommand, AsyncCommand2.CommandType.DownloadEvfCommand));
            notify();
        }
    }

    public final void post(LiveViewTask.LiveViewFrameNotifier liveViewFrameNotifier) {
        synchronized (this.handler) {
            Message obtain = Message.obtain(this.handler, liveViewFrameNotifier);
            // Message ids cycle through a small fixed range
            if (268435460 <= this.messageId) {
                this.messageId = 268435456;
            }
            int id = this.messageId;
            this.messageId = id + 1;
            obtain.what = id;
            // Removing a pending message with the same code keeps at most four frame notifications
            // from post in the queue. The older one is dropped when the main thread falls behind.
            if (this.handler.hasMessages(id)) {
                this.handler.removeMessages(obtain.what);
            }
            this.handler.sendMessage(obtain);
        }
    }

    /**
     * Sets state back to 0, which parks the loop, after cancelling pending live-view commands. The
     * notify lets a waiting loop re-check state.
     */
    public final void startDownloadFrames() {
        synchronized (this) {
            this.state = 0;
            CommandQueue.INSTANCE.cancelCommands(EnumSet.of(AsyncCommand2.CommandType.CameraCommand, AsyncCommand2.CommandType.DownloadEvfCommand));
            CommandQueue commandQueue = CommandQueue.INSTANCE;
            AsyncCommand2 currentCommand;
            synchronized (commandQueue) {
                currentCommand = commandQueue.currentCommand;
            }
            boolean isLiveViewTask = currentCommand instanceof LiveViewTask;
            notify();
        }
    }

    /**
     * Sets state to -1 and notifies so a waiting loop leaves its wait, then blocks until the
     * thread ends.
     */
    public final void stop() {
        if (this.thread != null) {
            synchronized (this) {
                this.state = -1;
                notify();
            }
            try {
                this.thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.thread = null;
            // Parked again, so that a thread started by the next EOSCore.init runs.
            synchronized (this) {
                this.state = 0;
            }
        }
    }

    @Override
    public final void run() {
        try {
            int currentState;
            do {
                int runState;
                int transfer;
                synchronized (this) {
                    runState = this.state;
                    transfer = this.transferState;
                }
                // In state 1 with no camera, a round does nothing but sleep, so the loop polls
                // until a camera appears.
                if (runState == 1) {
                    EOSCamera camera = EOSCore.INSTANCE.camera;
                    if (camera != null) {
                        if (transfer != 2) {
                            if (transfer == 1) {
                                Thread.sleep(1000L);
                            }
                            LiveViewTask liveViewTask = new LiveViewTask(camera, this);
                            liveViewTask.mode = 4;
                            CommandQueue.INSTANCE.enqueue(liveViewTask);
                        } else {
                            synchronized (this) {
                                // Waits until transferState leaves 2 or stop sets -1. The while
                                // loop re-waits after any wakeup that changes neither.
                                while (this.transferState == 2 && this.state != -1) {
                                    wait();
                                }
                            }
                        }
                    }
                } else {
                    synchronized (this) {
                        // This branch is also reached in state -1, where the wait is skipped and
                        // the state check below ends the loop.
                        while (this.state == 0) {
                            wait();
                        }
                    }
                }
                if (processorCount < 2) {
                    Thread.sleep(200L);
                } else {
                    Thread.sleep(20L);
                }
                // State is re-read after the pause, so a stop that arrives during the sleep ends
                // the loop without another round.
                synchronized (this) {
                    currentState = this.state;
                }
            } while (currentState != -1);
        } catch (InterruptedException e) {
            // Interruption ends the loop
        }
    }
}
