/*
 * Downloads items from the connected camera into local files and tracks the batch until it is
 * finished. enqueue turns each CameraItem into an ImageTask and appends it to the DownloadQueue.
 * processNext then picks a variant with chooseFormat and hands the head task to the shared
 * ImageDownloadManager worker; it does nothing while the queue's running flag is set. onDownloaded
 * counts each result, resizes or exports the file, strips GPS data if asked and starts a media
 * scan. finishTask keeps downloaded tasks and, once the counters balance, resets the manager state
 * on the main-thread handler. cancelDownloadAll, onCanceled and onEvent cancel work or tear the
 * manager down.
 */
package app.transfer2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import app.dialog2.AppSettings;
import app.dialog2.CameraError;
import app.dialog2.PreviewImageLoader;
import app.exif.ImageFiles;
import app.exif.MediaScanCallback;
import app.iptc.CameraCodeNames;
import app.lookup.ErrorCodes;
import util.ActivationNotifier;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CancelDownloadCommand;
import com.fenrovex.eos.CommandQueue;
import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.DefaultCompletionListener;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.CameraCommand;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosEventListener;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventCallback;
import com.fenrovex.eos.GpsInfoHelper;
import com.fenrovex.eos.ResultCode;
import com.fenrovex.eos.SaveCompleteTask;
import com.fenrovex.eos.SdkException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import jp.co.fenrovex.ic.cameraconnect.app.AppSceneManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

/**
 * A single manager is shared through getInstance. Every handler.post runs on the main looper, and
 * finalize unsubscribes the manager from the EventBus.
 */
public final class DownloadManager implements EosEventListener {
    /**
     * Filled lazily by getInstance and returned to every later caller.
     */
    public static DownloadManager instance;
    /**
     * Set to PUSH the first time an event with ordinal 60 arrives while it is still null.
     */
    public ImageTask.TransferType listener;
    /**
     * Keyed by the item's effective id. finishTask adds DOWNLOADED tasks, event 39 removes one and
     * finalize clears all; writers lock on the map itself.
     */
    public SparseArray<ImageTask> tasks;
    public Context context;
    public DownloadQueue queue;
    public TaskCallback selectCallback;
    public DownloadObserver progressCallback;
    public TaskListener taskListener;
    public DownloadHook completionListener;
    public TaskCallback retryCallback;
    /**
     * Tracks the enqueue and cancel cycle: enqueue sets RUNNING, cancelDownloadAll sets CANCELING,
     * and onCanceled or finalize return it to WAITING.
     */
    public DownloadState downloadState = DownloadState.WAITING;
    /**
     * A separate state from downloadState, used by push handling in onEvent, by reset, by finalize
     * and by the delayed finish step in finishTask.
     */
    public ManagerState managerState = ManagerState.WAITING;
    /**
     * onEvent and finishTask read the last item with items.get(size - 1), so the log must hold at
     * least one item when they reach that point.
     */
    public TransferQueue log = new TransferQueue();
    /**
     * Enqueue-side counters: total counts ORIGINAL requests and supplies each new task's index,
     * and completed counts items that are already saved and so skipped.
     */
    public DownloadCounters mDataList = new DownloadCounters();
    /**
     * Result-side counters: onDownloaded raises received for every result and errors for tasks in
     * state ERROR, and isFinished on this object starts the finish timer in finishTask.
     */
    public DownloadCounters finishedCounters = new DownloadCounters();
    public ImageDownloadManager transferHelper;
    public Handler handler;
    /**
     * Raw map from effective id to ImageTask, filled in processNext before a thumbnail request;
     * reset, finalize and the finish timer clear it.
     */
    public HashMap taskCache;

    /**
     * Callers update the public fields directly inside synchronized blocks on the counters object,
     * matching the lock the synchronized methods take.
     */
    public final class DownloadCounters {

        public int total = 0;
        public int received = 0;
        public int completed = 0;
        public int cancelled = 0;
        public int errors = 0;

        public DownloadCounters() {
            synchronized (this) {
                this.total = 0;
                this.received = 0;
                this.completed = 0;
                this.cancelled = 0;
                this.errors = 0;
            }
        }

        public final synchronized void resetCounters() {
        }

        public final synchronized void flushCounters() {
        }

        /**
         * Finished means every item is accounted for. Example: total 3, completed 2, errors 1
         * gives 3 == 3, so true; total 0 is never finished, even with nothing pending.
         */
        public final synchronized boolean isFinished() {
            return this.total != 0 && this.total == this.completed + this.cancelled + this.errors;
        }
    }

    /**
     * Queues a save command for one item on the connected camera. Nothing is sent if the camera is
     * missing or disconnected, or if its model code is not in the first list. Failures while
     * building or queueing are caught and dropped, so the caller gets no result.
     */
    public static void requestImage(CameraItem camera, int action) {
        EOSCamera sdkCamera = EOSCore.INSTANCE.camera;
        if (sdkCamera == null || !sdkCamera.connected) {
            return;
        }
        boolean isSupported = false;
        switch (sdkCamera.modelCode) {
            case 1042:
            case 2049:
            case 2052:
            case 2053:
            case 2056:
            case 2065:
            case 2066:
            case -2147482588:
            case -2147482573:
            case -2147482570:
            case -2147482569:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482521:
            case -2147482520:
            case -2147482495:
            case -2147482584:
            case -2147482571:
            case 1073742360:
            case -2147482591:
                isSupported = true;
                break;
        }
        if (isSupported) {
            ResultCode resultCode = ResultCode.NO_ERROR;
            try {
                // Re-checks the connection. If it dropped since the first check, an SdkException
                // is thrown and caught below, and no command is queued.
                SdkException.throwIf(!sdkCamera.connected, ResultCode.ERROR_BUSY);
                // This list is a subset of the one above. For these models action 3 is sent as 2;
                // for example, action 3 on model code 1042 becomes 2, while on -2147482544 it
                // stays 3.
                switch (sdkCamera.modelCode) {
                    case 1042:
                    case 2049:
                    case 2052:
                    case 2053:
                    case 2056:
                    case 2065:
                    case 2066:
                    case -2147482588:
                    case -2147482573:
                    case -2147482570:
                    case -2147482569:
                        if (action == 3) {
                            action = 2;
                            break;
                        }
                        break;
                }
                {
                    // The command is queued on CommandQueue rather than run here; mode 2 and a
                    // DefaultCompletionListener bound to the camera go with it.
                    CameraCommand command = new SaveCompleteTask(sdkCamera, camera.dataRef, ErrorCodes.ordinal(action));
                    command.mode = 2;
                    command.callback = new DefaultCompletionListener(sdkCamera);
                    CommandQueue.instance.enqueue(command);
                }
            } catch (SdkException e) {
            } catch (Exception e) {
                resultCode = ResultCode.NO_ERROR;
            }
        }
    }

    /**
     * Creates the manager on the first call; later calls return the same object.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Dispatch goes by ErrorCodes.ordinal of event.type. Ordinals 60, 39 and 2 are handled, and
     * any other value has no effect.
     */
    @Override // EosEventListener
    public final void onEvent(CoreEvent.EventType eventType, Object data, final CoreEvent event) {
        switch (ErrorCodes.ordinal(event.type)) {
            case 60:

                if (listener == null) {
                    ImageTask.TransferType pushType = ImageTask.TransferType.PUSH;
                    Objects.toString(pushType);
                    listener = pushType;
                }

                // Push handling applies only when the camera is connected, its feature level is
                // not 3 and no batch is being managed (managerState WAITING).
                boolean push = false;
                EOSCamera sdkCamera = EOSCore.INSTANCE.camera;
                if ((sdkCamera != null && sdkCamera.connected && (sdkCamera.getFeatureLevel() != 3) && managerState == ManagerState.WAITING)) {
                    push = true;
                }

                // Cancels camera downloads with action 1, resets, and after 1000 ms posts
                // StateReleaseTask on the main thread; it returns without checking the running
                // case below.
                if (push) {
                    EOSCamera sdkCamera2 = EOSCore.INSTANCE.camera;
                    if (sdkCamera2 != null && sdkCamera2.connected) {
                        sdkCamera2.cancelDownloads(1, false, null);
                        reset();
                        handler.postDelayed(new StateReleaseTask(this), 1000L);
                    }
                    return;
                }

                // For a batch in progress the state moves to CANCELING and the last log entry is
                // read, so the log must not be empty here.
                EOSCamera sdkCamera3 = EOSCore.INSTANCE.camera;
                if (sdkCamera3 != null && sdkCamera3.connected && managerState.equals(ManagerState.RUNNING)) {
                    ManagerState canceling = ManagerState.CANCELING;
                    Objects.toString(canceling);
                    managerState = canceling;
                    TransferQueue transferQueue = log;
                    int size;
                    synchronized (transferQueue) {
                        size = transferQueue.items.size();
                    }
                    TransferQueue.QueueItem item;
                    synchronized (transferQueue) {
                        item = transferQueue.items.get(size - 1);
                    }
                    Calendar.getInstance().getTime();
                    item.getClass();
                }

                break;
            case 39:

                // Removes the finished item's task on a new thread. event.data must be a
                // CameraItem, and the map is locked so this does not race finishTask's put.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        CameraItem item = (CameraItem) event.data;
                        DownloadManager manager = DownloadManager.this;
                        manager.getClass();
                        item.getEffectiveId();
                        SparseArray<ImageTask> taskMap = manager.tasks;
                        if (taskMap != null) {
                            synchronized (taskMap) {
                                if (taskMap.size() > 0) {
                                    manager.tasks.remove(item.getEffectiveId());
                                }
                            }
                        }
                    }
                }).start();
                break;
            // Clears any pending scene update, then tears the manager down through finalize.
            case 2:
                AppSceneManager sm = AppSceneManager.instance;
                if (sm.pendingUpdate) {
                    sm.pendingUpdate = false;
                }
                finalize();
                break;
        }
    }

    /**
     * Behaviour depends on downloadState. With no connected camera, the local queue is cleared
     * through onCanceled. In WAITING, only the camera side is cancelled (action 2), and only if
     * shouldAbort is set. In RUNNING, the state goes to CANCELING and onCanceled runs after the
     * camera call. In CANCELING nothing happens, and completion is not called. shouldBlock chooses
     * between a blocking call and a callback.
     */
    public final void cancelDownloadAll(final boolean shouldAbort, final boolean shouldBlock, final CompletionListener completion) {
        final DownloadState target = DownloadState.CANCELING;
        String.format("CCDownloadManager # cancelDownloadAllImage : mDLState = %s", this.downloadState.toString());
        EOSCamera sdkCamera = EOSCore.INSTANCE.camera;
        if (sdkCamera == null || !sdkCamera.connected) {
            Objects.toString(target);
            this.downloadState = target;
            onCanceled(completion);
            return;
        }
        // Cases use enum ordinals: 0 is WAITING and 1 is RUNNING, so reordering DownloadState
        // changes which branch runs.
        switch (this.downloadState.ordinal()) {
            case 0:
                String.format("CCDownloadManager # onCanceled : mDLState = %s", this.downloadState.toString());
                // Without shouldAbort nothing is sent to the camera; the caller is only told the
                // cancel is complete.
                if (!shouldAbort) {
                    if (completion != null) {
                        completion.onComplete();
                        return;
                    }
                    return;
                } else if (shouldBlock) {
                    sdkCamera.cancelDownloads(2, true, null);
                    if (completion != null) {
                        completion.onComplete();
                        return;
                    }
                    return;
                } else {
                    // The completion runs from the camera callback, whatever ResultCode it
                    // reports.
                    sdkCamera.cancelDownloads(2, false, new EOSCamera.ErrorCallback() {
                        @Override
                        public final void onResult(ResultCode resultCode) {
                            if (completion != null) {
                                completion.onComplete();
                            }
                        }
                    });
                    return;
                }
            case 1:
                Objects.toString(target);
                this.downloadState = target;
                // shouldAbort true sends action 1 and false sends action 3; either way onCanceled
                // then clears the local queue.
                int action = (shouldAbort ? 1 : 3);
                if (shouldBlock) {
                    sdkCamera.cancelDownloads(action, true, null);
                    onCanceled(completion);
                    return;
                }
                sdkCamera.cancelDownloads(action, false, new EOSCamera.ErrorCallback() {
                    @Override
                    public final void onResult(ResultCode resultCode) {
                        onCanceled(completion);
                    }
                });
                return;
            default:
                return;
        }
    }

    /**
     * Starts CameraLockTask on a new thread only when a connected camera's capability level is not
     * 2; otherwise it does nothing.
     */
    public final void startTransferThread() {
        EOSCamera sdkCamera = EOSCore.INSTANCE.camera;
        if (sdkCamera == null || !sdkCamera.connected || sdkCamera.getCapabilityLevel() == 2) {
        }
        else {
            new Thread(new CameraLockTask(this, sdkCamera)).start();
        }
    }

    public DownloadManager() {
        // Reuses the ImageDownloadManager singleton, creating it here if no one has yet, so every
        // download goes through the same helper.
        if (ImageDownloadManager.instance == null) {
            ImageDownloadManager.instance = new ImageDownloadManager();
        }
        this.transferHelper = ImageDownloadManager.instance;
        // Bound to the main looper, so ReleaseTask, StateReleaseTask and the finish timer run on
        // the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.taskCache = new HashMap();
        this.tasks = new SparseArray<>();
        // The application context is used for the media scan of saved files.
        this.context = CCApp.getInstance();
    }

    /**
     * Restarts the transfer thread when a camera is connected, drops cached tasks and returns
     * managerState to WAITING; the push path in onEvent calls it.
     */
    public final void reset() {
        CameraError.create(76);
        EOSCamera sdkCamera = EOSCore.INSTANCE.camera;
        if (sdkCamera != null && sdkCamera.connected) {
            startTransferThread();
        }
        this.taskCache.clear();
        ManagerState waiting = ManagerState.WAITING;
        Objects.toString(waiting);
        this.managerState = waiting;
    }

    /**
     * Overrides Object.finalize, so besides the explicit call from onEvent the runtime may call it
     * during collection. It passes through FINALIZING, drops callbacks, tasks and cached tasks,
     * unsubscribes from events and ends with both states at WAITING; the DownloadQueue contents
     * are left as they are.
     */
    @Override
    public final void finalize() {
        ManagerState finalizing = ManagerState.FINALIZING;
        Objects.toString(finalizing);
        this.managerState = finalizing;
        this.finishedCounters.isFinished();
        this.selectCallback = null;
        this.retryCallback = null;
        this.tasks.clear();
        EventBus.instance.unsubscribe(this);
        DownloadState waitingDownload = DownloadState.WAITING;
        Objects.toString(waitingDownload);
        this.downloadState = waitingDownload;
        this.taskCache.clear();
        ManagerState waiting = ManagerState.WAITING;
        Objects.toString(waiting);
        this.managerState = waiting;
    }

    public interface ResultCallback {
        void onResult();
    }

    public interface CompletionListener {
        void onComplete();
    }

    /**
     * FIFO of pending tasks. current is the head taken by processNext, and running keeps a second
     * download from starting while one is active.
     */
    public final class DownloadQueue {
        /** The manager this queue belongs to. */
        public final DownloadManager manager = DownloadManager.this;
        /**
         * processNext reads the head with get(0), which leaves it in pending.
         */
        public ImageTask current;
        public boolean running = false;
        public LinkedList<ImageTask> pending;

        public DownloadQueue() {
            this.pending = new LinkedList<>();
        }

        /**
         * Returns at once when nothing is pending or a download is active; otherwise it prepares
         * the head task and starts its transfer.
         */
        public final void processNext() {
            if (this.pending.isEmpty() || this.running) {
                return;
            }
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.getClass();
            this.current = this.pending.get(0);
            ImageTask transferTask = this.current;
            if (transferTask == null) {
                return;
            }
            // With a completion hook set and no existing file for the item's label, a task already
            // marked CANCELED is finished here. Any other task is cached and a thumbnail is
            // requested, and control then goes on to the main download below.
            if (DownloadManager.this.completionListener != null) {
                String fileName = transferTask.camera.getLabel();
                if (fileName == null || !CameraCodeNames.fileExists(fileName)) {
                    DownloadManager downloadManager2 = DownloadManager.this;
                    final ImageTask task = this.current;
                    final ListenerAdapter listener = new ListenerAdapter(this);
                    if (task != null) {
                        // A cancelled task is counted and finished through onDownloaded and a
                        // TaskListener, and the method returns before running is set, so the queue
                        // stays free.
                        if (task.state == ImageTask.TaskState.CANCELED) {
                            task.setState(ImageTask.TaskState.CANCELED);
                            downloadManager2.onDownloaded(task);
                            new app.transfer2.TaskListener(this).onFinish(task);
                            return;
                        } else {
                            // The task is cached by effective id before the request; with no
                            // camera set it stays cached and no thumbnail is requested.
                            downloadManager2.taskCache.put(task.camera.getEffectiveId(), task);
                            CameraItem item = task.camera;
                            CompletionForwarder callback = new CompletionForwarder(downloadManager2, listener);
                            EOSCamera sdkCamera = EOSCore.INSTANCE.camera;
                            if (sdkCamera != null)
                            {
                                sdkCamera.downloadThumb(item, true, false, false, new ItemResultCallback(downloadManager2, callback, item));
                            }
                        }
                    }
                }
            }

            // Set before the transfer starts, so that a rejection reported below (which clears
            // running) leaves the queue free for the next download.
            this.running = true;
            {
                ImageTask transferTask3 = this.current;
                DownloadManager.this.getClass();
                // The chosen variant is kept on the task in originalQueue; chooseFormat also sets
                // the task's result code.
                transferTask3.originalQueue = DownloadManager.chooseFormat(transferTask3);
                if (transferTask3.originalQueue == ImageTask.ImageVariant.ORIGINAL) {
                    synchronized (DownloadManager.this.mDataList) {
                    }
                }
                // The task goes to WAITING, and the listener hears about it before any guard below
                // can reject it.
                transferTask3.setState(ImageTask.TaskState.WAITING);
                TaskListener propagationListener2 = DownloadManager.this.taskListener;
                if (propagationListener2 != null) {
                    CameraError code = CameraError.DEFAULT;
                    propagationListener2.onItem(transferTask3);
                }

                ImageDownloadManager imageHelper = DownloadManager.this.transferHelper;
                app.transfer2.TaskListener propagationListener = new app.transfer2.TaskListener(this);
                imageHelper.getClass();
                CameraItem transferArgs = transferTask3.camera;
                CameraError.create(1);
                EOSCamera sdkCamera = EOSCore.INSTANCE.camera;
                // Checks run in order: a disconnected camera starts nothing and reports no finish;
                // a size that maps to an error gives error 69; kind 2 gives error 8; CR2 on
                // feature level 4 without isNotSpecial gives error 8; otherwise the worker runs.
                // Each rejection finishes the task through the TaskListener.
                if (sdkCamera == null || !sdkCamera.connected) {
                } else if (ActivationNotifier.toCameraError(transferArgs.getSize()) != CameraError.DEFAULT) {
                    transferTask3.setError(CameraError.create(69));
                    propagationListener.onFinish(transferTask3);
                } else if (transferTask3.camera.getKind() == 2) {
                    transferTask3.setError(CameraError.create(8));
                    propagationListener.onFinish(transferTask3);
                } else if (transferTask3.camera.format == CameraItem.ItemFormat.EOS_FORMAT_CR2 && sdkCamera.getFeatureLevel() == 4 && !sdkCamera.isNotSpecial()) {
                    transferTask3.setError(CameraError.create(8));
                    propagationListener.onFinish(transferTask3);
                } else {
                    // Runs the transfer on an ImageWorker of the shared helper; its TaskListener
                    // receives the finished task.
                    imageHelper.new ImageWorker(propagationListener).execute(transferTask3);
                }
            }

        }
    }

    /**
     * Order matters: cancelDownloadAll switches on these ordinals.
     */
    public enum DownloadState {
        WAITING,
        RUNNING,
        CANCELING
    }

    public enum ManagerState {
        WAITING,
        RUNNING,
        CANCELING,
        COMPLETED,
        FINALIZING
    }

    /**
     * Serializable holder of an item's id, name and size; the constructor takes name before size.
     */
    public static final class CacheKey implements Serializable {
        public int id;
        public int size;
        public String name;

        public CacheKey(int id, String name, int size) {
            this.id = id;
            this.size = size;
            this.name = name;
        }
    }

    public interface ProgressListener {
        void onComplete(CameraError code, CameraItem cameraItem);
    }

    public interface DownloadHook {
    }

    public interface TaskListener {
        void onItem(ImageTask imageTask);
    }

    public interface DownloadObserver {
    }

    /**
     * enqueue calls this for items it skips, passing CameraError 84, the item and the variant
     * chooseFormat picked for it.
     */
    public interface TaskCallback {
        void call(CameraError code, CameraItem cameraItem, ImageTask.ImageVariant queueType);
    }

    /**
     * Picks which variant of the item to download and records a result code on the task.
     * autoCancel tasks get ORIGINAL, or PREVIEW for RAW not asked as ORIGINAL. Otherwise, capture
     * JPEGs can get MPF, RAW files a sub image, and resizable JPEGs SUB_IMAGE or RESIZE, with
     * ORIGINAL as the fallback.
     */
    public static ImageTask.ImageVariant chooseFormat(ImageTask task) {
        ImageTask.ImageVariant chosenFormat = ImageTask.ImageVariant.PREVIEW;
        // This branch sets resultCode directly instead of calling computeResultCode. Example: a
        // CR3 item asked as ORIGINAL gets code 4 and ORIGINAL, while asked as PREVIEW it gets code
        // 5 and PREVIEW.
        if (task.autoCancel) {
            CameraItem.ItemFormat format = task.camera.format;
            if (format == CameraItem.ItemFormat.EOS_FORMAT_CR2 || format == CameraItem.ItemFormat.EOS_FORMAT_CR3) {
                if (task.queue != ImageTask.ImageVariant.ORIGINAL) {
                    task.resultCode = 5;
                    return chosenFormat;
                }
                task.resultCode = 4;
            } else if (format == CameraItem.ItemFormat.EOS_FORMAT_JPEG) {
                task.resultCode = 2;
            } else {
                task.resultCode = 1;
            }
            return ImageTask.ImageVariant.ORIGINAL;
        }
        CameraItem item = task.camera;
        boolean mpfImageExist = false;
        boolean Right = true;
        // For a JPEG from a capture, MPF is used when the camera has legacyFlag set or its model
        // code is listed. The camera is dereferenced without a null check, so one must be set.
        if (task.transferType.equals(ImageTask.TransferType.CAPTURE) && item.format == CameraItem.ItemFormat.EOS_FORMAT_JPEG) {
            EOSCamera captureCamera = EOSCore.INSTANCE.camera;
            if (!captureCamera.legacyFlag) {
                switch (captureCamera.modelCode) {
                    case 67174400:
                    case 67239936:
                    case 67305472:
                    case 67502080:
                    case 67567616:
                    case 58982400:
                    case 60293120:
                    case 60358656:
                    case 60227584:
                    case 60030976:
                    case 67436544:
                    case 57933824:
                    case 68157440:
                    case 68419584:
                    case 68616192:
                    case 68550656:
                    case 68681728:
                        mpfImageExist = true;
                        break;
                    default:
                        mpfImageExist = false;
                        break;
                }
            } else {
                mpfImageExist = true;
            }
            if (mpfImageExist) {
                chosenFormat = ImageTask.ImageVariant.MPF;
                task.computeResultCode(chosenFormat);
                chosenFormat.toString();
                task.camera.format.toString();
                return chosenFormat;
            }
        }
        // With no remote capture, or for an item from another camera, chosenFormat stays PREVIEW.
        // A rawBurst item skips the resize check and so gets SUB_IMAGE; otherwise isResizable
        // chooses SUB_IMAGE (true) or SUB_IMAGE_LARGE (false).
        if (item.format == CameraItem.ItemFormat.EOS_FORMAT_CR2 || item.format == CameraItem.ItemFormat.EOS_FORMAT_CR3) {
            // RAW images keep the preview unless the camera can deliver a sub image
            if (EOSCore.INSTANCE.camera.supportsRemoteCapture() && !item.isOtherCamera()) {
                boolean rawBurst;
                synchronized (item) {
                    rawBurst = item.rawBurst;
                }
                if (!rawBurst) {
                    Right = isResizable(task);
                }
                if (Right) {
                    chosenFormat = ImageTask.ImageVariant.SUB_IMAGE;
                } else {
                    chosenFormat = ImageTask.ImageVariant.SUB_IMAGE_LARGE;
                }
            }
        } else if (item.format == CameraItem.ItemFormat.EOS_FORMAT_JPEG && isResizable(task) && !item.isOtherCamera()) {
            boolean isSupportPreview = false;
            boolean canResize = false;

            EOSCore core = EOSCore.INSTANCE;
            EOSCamera sdkCamera = core.camera;

            // Size-based resizing needs a supported camera and an untrimmed item; otherwise
            // isSupportPreview stays false and the result is ORIGINAL.
            if (sdkCamera != null && sdkCamera.isSupported() && !item.isOtherCamera()) {
                boolean trimming;
                synchronized (item) {
                    trimming = item.trimming;
                }
                if (!trimming) {
                    isSupportPreview = true;
                }
            }

            sizeCheck:
            if (isSupportPreview) {
                int maxChunkSize = core.camera.getMaxChunkSize();
                int qualityBits;

                synchronized (item) {
                    int imageQuality = item.imageQuality;
                    int primaryQuality = 0xffff & imageQuality;
                    // The size code sits in the high byte of the low 16 bits, unless those bits
                    // equal 65295, in which case the upper half is used. Example: 0x00000300 gives
                    // 0x0300 and tempSize 3; 0x0603FF0F gives (0x0603 & 0xff00) = 0x0600 and
                    // tempSize 6.
                    qualityBits = primaryQuality == 65295 ? ((imageQuality & ~0xffff) >> 16) & 0xff00 : primaryQuality & 0xff00;
                }
                int tempSize = qualityBits >> 8;

                EOSCamera connectedCamera = core.camera;
                if (connectedCamera != null && connectedCamera.connected) {
                    // Feature level 3 overrides the camera's value with table 6.
                    if (connectedCamera.getFeatureLevel() == 3) {
                        maxChunkSize = 6;
                    }
                    if (connectedCamera.supportsRemoteCapture()) {
                        boolean cutMovie;
                        synchronized (item) {
                            cutMovie = item.cutMovie;
                        }
                        // A cut-movie frame of exactly 3840x2160 can be resized without the size
                        // table; the labelled break skips it.
                        if (cutMovie) {
                            int imageWidth;
                            synchronized (item) {
                                imageWidth = item.imageWidth;
                            }
                            if (imageWidth == 3840) {
                                int imageHeight;
                                synchronized (item) {
                                    imageHeight = item.imageHeight;
                                }
                                if (imageHeight == 2160) {
                                    canResize = true;
                                    break sizeCheck;
                                }
                            }
                        }
                    }
                    // Allowed size codes per table: 15 → 0, 1, 5, 6 or 14, or aeMode 53 with
                    // remote capture; 2 → 0, 5 or 6; 6 → 0, 1 or 5; any other table → none.
                    // Example: table 6 with tempSize 1 allows a resize, while table 2 with
                    // tempSize 1 does not.
                    if (maxChunkSize == 15) {
                        if (tempSize == 0
                                || tempSize == 1
                                || tempSize == 5
                                || tempSize == 6
                                || tempSize == 14) {
                            canResize = true;
                        } else {
                            if (core.camera.supportsRemoteCapture()) {
                                int aeMode;
                                synchronized (item) {
                                    aeMode = item.aeMode;
                                }
                                if (aeMode == 53) {
                                    canResize = true;
                                }
                            }
                        }
                    } else if (maxChunkSize == 2
                            ? tempSize == 0 || tempSize == 5 || tempSize == 6
                            : maxChunkSize == 6 && (tempSize == 0 || tempSize == 1 || tempSize == 5)) {
                        canResize = true;
                    }
                }
            }
            // A resizable JPEG is taken as a sub image when remote capture is supported, and
            // otherwise resized locally.
            if (canResize) {
                if (core.camera.supportsRemoteCapture()) {
                    chosenFormat = ImageTask.ImageVariant.SUB_IMAGE;
                } else {
                    chosenFormat = ImageTask.ImageVariant.RESIZE;
                }
            } else {
                chosenFormat = ImageTask.ImageVariant.ORIGINAL;
            }
        } else {
            chosenFormat = ImageTask.ImageVariant.ORIGINAL;
        }
        // Every path except autoCancel and MPF ends here, so the result code matches the chosen
        // variant.
        task.computeResultCode(chosenFormat);
        chosenFormat.toString();
        task.camera.format.toString();
        return chosenFormat;
    }

    /**
     * True only for a connected camera, a transfer type at ordinal 0, 6 or 8, and a requested
     * RESIZE variant. It depends on TransferType declaration order.
     */
    public static boolean isResizable(ImageTask transferTask) {
        EOSCamera sdkCamera = EOSCore.INSTANCE.camera;
        ImageTask.TransferType transferType = transferTask.transferType;
        boolean action = false;
        if (sdkCamera != null && sdkCamera.connected) {
            int ordinal = transferType.ordinal();
            if ((ordinal == 0 || ordinal == 6 || ordinal == 8) && transferTask.queue == ImageTask.ImageVariant.RESIZE) {
                action = true;
            }
        }
        return action;
    }

    /**
     * Handles one task result. received is always raised. A non-zero error code raises errors only
     * when the state is ERROR, then finishes the task. With no error, a CANCELED task is finished
     * and a DOWNLOADED task is saved and scanned. Any other state returns without finishTask.
     */
    public final void onDownloaded(ImageTask task) {
        final ImageTask targetTask;
        final DownloadManager manager;
        targetTask = task;
        manager = this;
        CameraError error = targetTask.errorCode;
        boolean scanned;
        synchronized (manager.finishedCounters) {
            int received = manager.finishedCounters.received;
            // The scan flag starts true and turns false only when no context is available;
            // ResultHandler gets it as the outcome.
            scanned = true;
            manager.finishedCounters.received = received + 1;
        }
        switch (ErrorCodes.ordinal(error.code)) {
            default:
                if (targetTask.state == ImageTask.TaskState.ERROR) {
                    synchronized (manager.finishedCounters) {
                        manager.finishedCounters.errors = manager.finishedCounters.errors + 1;
                    }
                }
                manager.finishTask(targetTask);
                break;
            case 0:
                ImageTask.TaskState state = targetTask.state;
                String str = null;
                if (state == ImageTask.TaskState.CANCELED) {
                    // A task cancelled before it ran is finished without being saved.
                    manager.finishTask(targetTask);
                    break;
                }
                if (state == ImageTask.TaskState.DOWNLOADED) {
                    if (state != ImageTask.TaskState.DOWNLOADED) {
                        targetTask.setState(ImageTask.TaskState.CANCELED);
                        manager.finishTask(targetTask);
                        break;
                    }
                    Context context = manager.context;
                    // ResultHandler receives the outcome: false when no file path was produced,
                    // otherwise whether a media scan was started.
                    final ResultHandler resultHandler = new ResultHandler(manager, targetTask);
                    EOSCamera sdkCamera = EOSCore.INSTANCE.camera;
                    if (sdkCamera != null && sdkCamera.connected) {
                        CameraItem item = targetTask.camera;
                        // Video files are kept under the task's own file name, without export or
                        // resizing.
                        if (item.format == CameraItem.ItemFormat.EOS_FORMAT_MP4 || item.format == CameraItem.ItemFormat.EOS_FORMAT_MOV) {
                            str = targetTask.fileName;
                        }
                        else {
                            // Decides whether to save a locally resized copy. HEIF and HDR CR3
                            // never are. RAW is resized only without remote capture or for an item
                            // from another camera. A cancelled task always is. A disconnected
                            // camera never is. This camera below feature level 5 needs no remote
                            // capture, isResizable and aeMode 53. Every other case uses
                            // isResizable alone.
                            boolean Right = false;
                            if (item.format != CameraItem.ItemFormat.EOS_FORMAT_HEIF && item.format != CameraItem.ItemFormat.EOS_FORMAT_HDR_CR3) {
                                if (item.format == CameraItem.ItemFormat.EOS_FORMAT_CR2 || item.format == CameraItem.ItemFormat.EOS_FORMAT_CR3) {
                                    if (EOSCore.INSTANCE.camera.supportsRemoteCapture() && !item.isOtherCamera()) {
                                        Right = false;
                                    } else {
                                        Right = true;
                                    }
                                }
                                else if (targetTask.cancelled) {
                                    Right = true;
                                }
                                else {
                                    EOSCamera currentCamera = EOSCore.INSTANCE.camera;
                                    if (currentCamera == null || !currentCamera.connected) {
                                        Right = false;
                                    }
                                    else if (!item.isOtherCamera() && currentCamera.getFeatureLevel() != 5) {
                                        if (currentCamera.supportsRemoteCapture()) {
                                            Right = false;
                                        }
                                        else {
                                            getInstance();
                                            if (isResizable(targetTask)) {
                                                int aeMode;
                                                synchronized (item) {
                                                    aeMode = item.aeMode;
                                                }
                                                Right = aeMode == 53;
                                            }
                                        }
                                    }
                                    else {
                                        getInstance();
                                        Right = isResizable(targetTask);
                                    }
                                }
                            }
                            if (Right) {
                                // Updates the result code to RESIZE before the file is written.
                                targetTask.computeResultCode(ImageTask.ImageVariant.RESIZE);
                            }
                            String encodedPath;
                            if (Right) {
                                CameraItem resizeItem = targetTask.camera;
                                encodedPath = new String(ImageFiles.buildFileName(targetTask.saveDir.getAbsolutePath(), resizeItem, true));
                                // A temporary file is made by replacing a trailing upper-case
                                // ".JPG"; for example "a/b.JPG" becomes "a/b_tmp". A name with any
                                // other ending is left unchanged, so the temporary path equals the
                                // target.
                                String resizePath = encodedPath.replaceAll("\\.JPG$", "_tmp");
                                PreviewImageLoader.markLoading();
                                // On a successful resize, tags are written from the temporary file
                                // to the final name, and the temporary file is deleted. On
                                // failure, non-RAW items are exported whole, while RAW and CRW
                                // items get tags written from their primary name.
                                if (PreviewImageLoader.resizeJpegTo(resizeItem.getPrimaryName(), PreviewImageLoader.computeTargetSize(), 0, resizePath).success) {
                                    File resizeFile = new File(resizePath);
                                    if (resizeFile.exists()) {
                                        ImageFiles.writeGpsTags(resizeItem, resizePath, encodedPath);
                                        resizeFile.delete();
                                    }
                                }
                                else if (resizeItem.format != CameraItem.ItemFormat.EOS_FORMAT_CR2 && resizeItem.format != CameraItem.ItemFormat.EOS_FORMAT_CR3 && resizeItem.format != CameraItem.ItemFormat.EOS_FORMAT_CRW) {
                                    encodedPath = ImageFiles.exportImage(targetTask);
                                }
                                else {
                                    ImageFiles.writeGpsTags(resizeItem, resizeItem.getPrimaryName(), encodedPath);
                                }
                            }
                            else {
                                encodedPath = ImageFiles.exportImage(targetTask);
                            }
                            str = encodedPath;
                        }
                        if (str != null) {
                            // Opening the file only checks that it is readable. Errors are
                            // printed, and str is kept even if the file is missing.
                            try (FileInputStream fileStream = new FileInputStream(str)) {
                                fileStream.available();
                            }
                            catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    if (str == null) {
                        resultHandler.onResult(false);
                        break;
                    }
                    SharedPreferences preferences = AppSettings.INSTANCE.prefs;
                    // GPS data is stripped only when the preference is set; with no preferences
                    // loaded it is kept.
                    if (preferences != null ? preferences.getBoolean("IMAGE_SET_DELETE_GPS_INFO_TYPE", false) : false) {
                        String.format("CCFile # DeleteGpsInfo -> filePath:%s", str);
                        GpsInfoHelper.deleteGpsInfo(str);
                    }
                    String name;
                    // Only MP4 is scanned as video/mp4; every other format is given image/jpeg.
                    if (targetTask.camera.format == CameraItem.ItemFormat.EOS_FORMAT_MP4) {
                        name = new String("video/mp4");
                    }
                    else {
                        name = new String("image/jpeg");
                    }
                    if (context != null) {
                        // scanFile is asynchronous, so the result below is reported before the
                        // scan completes.
                        MediaScannerConnection.scanFile(context, new String[]{str}, new String[]{name}, new MediaScanCallback());
                    } else {
                        scanned = false;
                    }
                    resultHandler.onResult(scanned);
                    break;
                }
                break;
        }
    }

    /**
     * Empties the local queue and returns downloadState to WAITING. When the current task is a
     * TRANSFER, each pending TRANSFER task first gets a CancelDownloadCommand queued on the
     * camera. Command failures are swallowed, so clearing always happens, and completion is called
     * last.
     */
    public final void onCanceled(CompletionListener completion) {
        ImageTask.TransferType transferType = ImageTask.TransferType.TRANSFER;
        if (this.queue == null) {
            this.queue = new DownloadQueue();
        }
        DownloadQueue downloadQueue = this.queue;
        ImageTask currentTask = downloadQueue.current;
        if (currentTask != null && currentTask.transferType == transferType) {
            EOSCamera sdkCamera = EOSCore.INSTANCE.camera;
            // Iterates over a copy so the pending list can change while commands are queued.
            for (ImageTask transferTask : new ArrayList<>(downloadQueue.pending)) {
                if (transferTask.transferType == transferType && sdkCamera != null) {
                    CameraItem transferArgs = transferTask.camera;
                    ResultCode resultCode = ResultCode.NO_ERROR;
                    try {
                        SdkException.throwIf(!sdkCamera.connected, ResultCode.ERROR_BUSY);
                        SdkException.throwIfNull(ResultCode.ERROR_GENERIC, transferArgs);
                        CameraCommand command = new CancelDownloadCommand(sdkCamera, transferArgs);
                        command.mode = 2;
                        command.callback = new EventCallback(sdkCamera);
                        CommandQueue.instance.enqueue(command);
                    } catch (SdkException e) {
                    } catch (Exception e2) {
                        resultCode = ResultCode.NO_ERROR;
                    }
                }
            }
        }
        // Clearing running and current under the queue lock lets a later enqueue start processNext
        // straight away.
        synchronized (this.queue) {
            LinkedList<ImageTask> linkedList = this.queue.pending;
            if (linkedList != null) {
                linkedList.clear();
                this.queue.running = false;
                this.queue.current = null;
            }
        }
        DownloadState waiting = DownloadState.WAITING;
        Objects.toString(waiting);
        this.downloadState = waiting;
        String.format("CCDownloadManager # onCanceled : mDLState = %s", waiting.toString());
        if (completion != null) {
            completion.onComplete();
        }
    }

    /**
     * Records a finished task and, when the whole batch is accounted for, schedules the
     * end-of-batch reset. Downloaded tasks are kept by effective id. The log is updated and
     * ReleaseTask is posted to the main thread.
     */
    public final void finishTask(final ImageTask task) {
        if (task.state.equals(ImageTask.TaskState.DOWNLOADED)) {
            synchronized (tasks) {
                tasks.put(task.camera.getEffectiveId(), task);
            }
        }
        log.ensureEmpty(task);
        handler.post(new ReleaseTask(this));
        // When finished, the last log entry is read, so the log must not be empty, and the reset
        // is delayed by 500 ms.
        if (finishedCounters.isFinished()) {
            TransferQueue transferQueue = log;
            int size;
            synchronized (transferQueue) {
                size = transferQueue.items.size();
            }
            TransferQueue.QueueItem item;
            synchronized (transferQueue) {
                item = transferQueue.items.get(size - 1);
            }
            Calendar.getInstance().getTime();
            item.getClass();
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Counters are checked again after the delay; if they no longer balance,
                    // nothing is reset.
                    if (DownloadManager.this.finishedCounters.isFinished()) {
                        DownloadCounters counters = DownloadManager.this.finishedCounters;
                        boolean partialFailure = false;
                        // some items failed while others completed
                        synchronized (counters) {
                            int total = counters.total;
                            if (total != 0) {
                                int errors = counters.errors;
                                // Partial failure means some, but not all, items failed and at
                                // least one completed. Example: total 5, errors 2, completed 3
                                // gives true; errors 5 or completed 0 gives false.
                                if (errors > 0 && errors != total && counters.completed > 0) {
                                    partialFailure = true;
                                }
                            }
                        }
                        if (partialFailure) {
                            // Both branches restart the transfer thread on a connected camera;
                            // only partial failure creates error 77.
                            CameraError.create(77);
                            EOSCamera sdkCamera = EOSCore.INSTANCE.camera;
                            if (sdkCamera != null && sdkCamera.connected) {
                                startTransferThread();
                            }
                        } else {
                            CameraError code = task.errorCode;
                            EOSCamera sdkCamera2 = EOSCore.INSTANCE.camera;
                            if (sdkCamera2 != null && sdkCamera2.connected) {
                                startTransferThread();
                            }
                        }
                        // Ends the batch: cached tasks are dropped and managerState returns to
                        // WAITING.
                        taskCache.clear();
                        ManagerState waiting = ManagerState.WAITING;
                        Objects.toString(waiting);
                        managerState = waiting;
                    }
                }
            }, 500L);
        }
    }

    /**
     * An empty list returns without touching state. Otherwise the callbacks replace earlier ones,
     * downloadState becomes RUNNING, and each item is either queued as a new task or reported
     * through taskCallback as skipped. selectCallback must be non-null when any item is skipped.
     * New tasks are appended under the queue lock, then processNext runs.
     */
    public final void enqueue(List<CameraItem> list, ImageTask.TransferType transferType, ImageTask.ImageVariant variant, TaskCallback taskCallback, DownloadObserver downloadObserver, TaskListener taskListener, DownloadHook completionListener) {
        if (list.size() == 0) {
            return;
        }
        if (this.queue == null) {
            this.queue = new DownloadQueue();
        }
        this.selectCallback = taskCallback;
        this.progressCallback = downloadObserver;
        this.taskListener = taskListener;
        this.completionListener = completionListener;
        DownloadState running = DownloadState.RUNNING;
        Objects.toString(running);
        this.downloadState = running;
        ArrayList<ImageTask> arrayList = new ArrayList<>(list.size());
        for (CameraItem item : list) {
            boolean checkSelection = item.synthetic;
            ImageTask transferTask = this.queue.current;
            // An item matching the current task's originalId is reported to the task listener and
            // skipped, not queued twice.
            if (transferTask != null && transferTask.camera.originalId == item.originalId && this.taskListener != null) {
                CameraError code = CameraError.DEFAULT;
                this.taskListener.onItem(transferTask);
                checkSelection = true;
            }
            String filename = item.getSecondaryName();
            // An item whose secondary file already exists with saveMode 6 counts as completed and
            // is skipped.
            if (filename != null && CameraCodeNames.fileExists(filename)) {
                int saveMode;
                synchronized (item) {
                    saveMode = item.saveMode;
                }
                if (saveMode == 6) {
                    synchronized (this.mDataList) {
                        this.mDataList.completed = this.mDataList.completed + 1;
                        checkSelection = true;
                    }
                }
            }
            int total;
            synchronized (this.mDataList) {
                total = this.mDataList.total;
            }
            // The task index is the total before this item is counted. Example: three ORIGINAL
            // items with total starting at 0 get indices 0, 1 and 2, and total ends at 3.
            ImageTask transferTask2 = new ImageTask(total, item, variant, transferType, false);
            if (checkSelection) {
                // chooseFormat runs on a task that is then dropped, only to tell the callback
                // which variant would have been used.
                ImageTask.ImageVariant queueType = chooseFormat(transferTask2);
                this.selectCallback.call(new CameraError(84), item, queueType);
            } else {
                if (transferType == ImageTask.TransferType.DISP_PREVIEW) {
                    // DISP_PREVIEW tasks skip the autoCancel branch of chooseFormat.
                    transferTask2.autoCancel = false;
                }
                arrayList.add(transferTask2);
            }
            // Only ORIGINAL requests raise total, and skipped items are counted too.
            if (variant == ImageTask.ImageVariant.ORIGINAL) {
                synchronized (this.mDataList) {
                    this.mDataList.total = this.mDataList.total + 1;
                }
            }
        }
        if (arrayList.size() > 0) {
            synchronized (this.queue) {
                this.queue.pending.addAll(arrayList);
            }
            // Starts the head task unless a download is already running.
            this.queue.processNext();
        }
    }
}
