/*
 * Starts image downloads from the camera and provides the static helpers that the camera callbacks
 * share. ImageWorker takes an ImageTask, sets its starting state, and picks a camera download call
 * from the media type and originalQueue. Each call gets a callback object that holds the manager,
 * the task and the listener. Those callbacks use isCurrent to drop results for tasks that are no
 * longer handled, and cancelItem or TaskListener.onFinish to end a task. Every shown use casts the
 * Callback to TaskListener, so any value passed in must implement it.
 */
package app.transfer2;

import app.dialog2.CameraTask;
import app.exif.ImageFiles;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCore;

public final class ImageDownloadManager {
    public static ImageDownloadManager instance;

    // True only when the task's item is the one the download queue is currently handling
    public static boolean isCurrent(ImageDownloadManager imageDownloadManager, ImageTask imageTask) {
        imageDownloadManager.getClass();
        ImageTask task;
        // A push task never gets a current task here, so the method returns false for it.
        if (imageTask.isPush) {
            DownloadManager.getInstance();
            task = null;
        } else {
            DownloadManager.DownloadQueue downloadQueue = DownloadManager.getInstance().queue;
            task = downloadQueue == null ? null : downloadQueue.current;
        }
        // Items are matched by effective id, not by object identity, so a different ImageTask for
        // the same camera item also counts as current. A missing queue or an empty current slot
        // gives false.
        return task != null && imageTask.camera.getEffectiveId() == task.camera.getEffectiveId();
    }

    /**
     * Sets CANCELED and resets progress to 0 whatever the earlier state was, then reports the task
     * through onFinish.
     */
    public static void cancelItem(ImageDownloadManager imageDownloadManager, ImageTask imageTask, Callback callback) {
        imageDownloadManager.getClass();
        imageTask.setState(ImageTask.TaskState.CANCELED);
        imageTask.progress = 0;
        imageDownloadManager.getClass();
        ((TaskListener) callback).onFinish(imageTask);
    }

    /**
     * The third argument to downloadSubImage is true only for non-push tasks, and the outcome goes
     * to ResultCallback.
     */
    public static void startTransfer(ImageDownloadManager imageDownloadManager, ImageTask imageTask, boolean z, Callback callback) {
        imageDownloadManager.getClass();
        CameraItem cameraItem = imageTask.camera;
        EOSCore.INSTANCE.camera.downloadSubImage(cameraItem, z, !imageTask.isPush, new ResultCallback(imageDownloadManager, imageTask, callback, cameraItem));
    }

    /**
     * Downloads the full image to the task's fileName. Both boolean flags are true for a non-push
     * task and false for a push task. Completion goes to OriginalDownloadListener, which also
     * receives the flag as preferTranscoded, and progress goes to DownloadProgressListener.
     */
    public static void downloadOriginal(ImageDownloadManager imageDownloadManager, ImageTask imageTask, Callback callback) {
        imageDownloadManager.getClass();
        CameraItem cameraItem = imageTask.camera;
        String str = imageTask.fileName;
        boolean z = !imageTask.isPush;
        String.format("downloadOriginalImage itemName:%s", cameraItem.fileName);
        EOSCore.INSTANCE.camera.downloadFullImage(cameraItem, false, str, z, z, new OriginalDownloadListener(imageDownloadManager, imageTask, callback, str, z), new DownloadProgressListener(imageDownloadManager, imageTask, callback));
    }

    public interface Step {
        void run();
    }

    public interface Callback {
    }

    /**
     * Background job that starts one download; as an inner class, ImageDownloadManager.this is the
     * manager handed to every callback it creates.
     */
    public final class ImageWorker extends CameraTask {
        public Callback callback;

        public ImageWorker(TaskListener taskListener) {
            this.callback = taskListener;
        }

        @Override
        public final Object doInBackground(Object obj) {
            ImageTask imageTask = null;
            // An argument that is not an ImageTask, including null, makes the job do nothing;
            // items marked synthetic are also skipped.
            if (obj instanceof ImageTask) {
                imageTask = (ImageTask) obj;
            }
            if (imageTask != null) {
                final CameraItem cameraItem = imageTask.camera;
                if (!cameraItem.synthetic) {
                    ImageTask.TaskState taskState = ImageTask.TaskState.DOWNLOADING;
                    // Media type 2 follows originalQueue. Ordinal 0 gets the full image, 1 a
                    // resized image, 2 a preview and 3 the raw display image. Ordinals 4 and 5 get
                    // a sub-image with the flag false and true. Any other ordinal starts no
                    // download.
                    if (cameraItem.mediaType == 2) {
                        imageTask.progress = 0;
                        imageTask.setState(taskState);
                        ((TaskListener) this.callback).onStart(imageTask);
                        switch (imageTask.originalQueue.ordinal()) {
                            case 0:
                                ImageDownloadManager.downloadOriginal(ImageDownloadManager.this, imageTask, this.callback);
                                break;
                            case 1:
                                ImageDownloadManager imageDownloadManager = ImageDownloadManager.this;
                                EOSCore.INSTANCE.camera.downloadResizedImage(cameraItem, new FormatCallback(imageDownloadManager, imageTask, this.callback, cameraItem));
                                break;
                            case 2:
                                ImageDownloadManager imageDownloadManager2 = ImageDownloadManager.this;
                                EOSCore.INSTANCE.camera.downloadPreview(cameraItem, new PullCompleteCallback(imageDownloadManager2, imageTask, this.callback, cameraItem));
                                break;
                            case 3:
                                ImageDownloadManager imageDownloadManager3 = ImageDownloadManager.this;
                                EOSCore.INSTANCE.camera.downloadRawDisplayImage(cameraItem, new PushCompleteCallback(imageDownloadManager3, imageTask, this.callback, cameraItem));
                                break;
                            case 4:
                                ImageDownloadManager.startTransfer(ImageDownloadManager.this, imageTask, false, this.callback);
                                break;
                            case 5:
                                ImageDownloadManager.startTransfer(ImageDownloadManager.this, imageTask, true, this.callback);
                                break;
                        }
                    } else {
                        // Other media types first get a file name built under saveDir; the
                        // transcode path later downloads to this same name.
                        imageTask.fileName = new String(ImageFiles.buildFileName(imageTask.saveDir.getAbsolutePath(), cameraItem, false));
                        // The mediaType != 2 test always holds in this branch, so the choice rests
                        // on transfer-only mode and on whether the item comes from another camera.
                        // Example: for a transfer-only camera and its own item, the task goes to
                        // TRANSCODING and estimateFileSize reports to TranscodeCallback; otherwise
                        // the original is downloaded directly.
                        boolean z = cameraItem.mediaType != 2 && EOSCore.INSTANCE.camera.isTransferOnly() && !cameraItem.isOtherCamera();
                        if (z) {
                            imageTask.computeResultCode(ImageTask.ImageVariant.RESIZE);
                            imageTask.progress = 0;
                            imageTask.setState(ImageTask.TaskState.TRANSCODING);
                            ((TaskListener) this.callback).onStart(imageTask);
                            ImageDownloadManager imageDownloadManager4 = ImageDownloadManager.this;
                            EOSCore.INSTANCE.camera.estimateFileSize(cameraItem, new TranscodeCallback(imageDownloadManager4, imageTask, this.callback, cameraItem));
                        } else {
                            imageTask.computeResultCode(ImageTask.ImageVariant.ORIGINAL);
                            imageTask.progress = 0;
                            imageTask.setState(taskState);
                            ((TaskListener) this.callback).onStart(imageTask);
                            ImageDownloadManager.downloadOriginal(ImageDownloadManager.this, imageTask, this.callback);
                        }
                    }
                }
            }
            // Returns null in every case; outcomes arrive only through the callbacks.
            return null;
        }

        @Override
        public final void onStart() {
        }
    }
}
