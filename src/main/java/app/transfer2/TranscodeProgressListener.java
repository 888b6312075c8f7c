/*
 * Tracks a running transcode and then downloads its result. A CANCELING task is cancelled after a
 * fetchFileInfo round trip. Otherwise the entry's completed value becomes the task's progress.
 * When completed reaches 100, the task switches to DOWNLOADING and the transcoded item is
 * downloaded to the task's fileName. Two anonymous listeners handle the download: one settles the
 * final state and one relays progress as DownloadProgressListener does. All task state is reached
 * through the shared TranscodeCallback.
 */
package app.transfer2;

import app.dialog2.CameraError;
import app.exif.ImageFiles;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.ProgressEntry;
import com.fenrovex.eos.ResultCode;

import java.util.Locale;

public final class TranscodeProgressListener implements EOSCamera.CameraSession {
    public final TranscodeCallback task;

    public TranscodeProgressListener(TranscodeCallback transcodeCallback) {
        this.task = transcodeCallback;
    }

    @Override
    public final void onProgress(ProgressEntry progressEntry) {
        int i = progressEntry.total;
        // A nonzero total sends fetchFileInfo with no callback and then continues with the checks
        // below instead of returning.
        if (i != 0) {
            String.format(Locale.US, "Cancel Transcode:Status = %d", Integer.valueOf(i));
            EOSCore.INSTANCE.camera.fetchFileInfo(progressEntry.item, null);
        }
        ImageTask imageTask = this.task.item;
        // A task that is already canceled ignores further progress.
        if (imageTask.state.equals(ImageTask.TaskState.CANCELED)) {
            return;
        }
        if (this.task.item.state == ImageTask.TaskState.CANCELING) {
            // The cancel finishes only when fetchFileInfo reports back, through cancelItem; the
            // result code is not checked.
            EOSCore.INSTANCE.camera.fetchFileInfo(progressEntry.item, new EOSCamera.ErrorCallback() {
                @Override
                public final void onResult(ResultCode resultCode) {
                    TranscodeCallback transcodeCallback = TranscodeProgressListener.this.task;
                    ImageDownloadManager.cancelItem(transcodeCallback.manager, transcodeCallback.item, transcodeCallback.callback);
                }
            });
            return;
        }
        int i2 = progressEntry.completed;
        String.format(Locale.US, "Transcode Progress %d", Integer.valueOf(i2));
        // completed is used directly as a percentage, and onStart is called for every entry to
        // report it.
        imageTask.progress = i2;
        ((TaskListener) this.task.callback).onStart(imageTask);
        // Only a value of exactly 100 starts the download.
        if (i2 == 100) {
            // Progress is reset so the download phase counts up from 0.
            imageTask.progress = 0;
            imageTask.setState(ImageTask.TaskState.DOWNLOADING);
            ((TaskListener) this.task.callback).onStart(imageTask);
            final CameraItem cameraItem = progressEntry.item;
            // ImageWorker set fileName before transcoding began, so the download writes to that
            // name.
            final String str = imageTask.fileName;
            String.format("downloadImage itemName:%s, savePath:%s", cameraItem.fileName, str);
            // Both boolean flags are false here, unlike downloadOriginal for a non-push task.
            EOSCore.INSTANCE.camera.downloadFullImage(cameraItem, false, str, false, false, new EOSCamera.ErrorCallback() {
                @Override
                public final void onResult(ResultCode resultCode) {
                    ImageTask.TaskState taskState = ImageTask.TaskState.DOWNLOADED;
                    TranscodeCallback transcodeCallback = TranscodeProgressListener.this.task;
                    // Results for a task that is no longer current are dropped.
                    if (ImageDownloadManager.isCurrent(transcodeCallback.manager, transcodeCallback.item)) {
                        ImageTask imageTask2 = transcodeCallback.item;
                        ImageTask.TaskState taskState2 = imageTask2.state;
                        ImageTask.TaskState taskState3 = ImageTask.TaskState.CANCELED;
                        // A task canceled during the download is finished as it stands; for media
                        // type 3, its file is deleted first.
                        if (taskState2.equals(taskState3)) {
                            if (imageTask2.camera.mediaType == 3) {
                                transcodeCallback.manager.getClass();
                                ImageFiles.deleteFileIfExist(imageTask2.fileName);
                            }
                            ((TaskListener) transcodeCallback.callback).onFinish(imageTask2);
                        } else {
                            int i3 = resultCode.code;
                            if (i3 == 0) {
                                String str2 = str;
                                if (str2 != null) {
                                    imageTask2.progress = 100;
                                    imageTask2.setState(taskState);
                                    imageTask2.fileName = str2;
                                } else {
                                    ImageTask imageTask3 = transcodeCallback.item;
                                    // With no save path, the item's primary name is used. A null
                                    // name sets error 78, where OriginalDownloadListener uses 73.
                                    if (imageTask3.camera.getPrimaryName() == null) {
                                        transcodeCallback.item.setError(CameraError.create(78));
                                        ((TaskListener) transcodeCallback.callback).onFinish(transcodeCallback.item);
                                        return;
                                    }
                                    imageTask3.fileName = imageTask3.camera.getPrimaryName();
                                    ImageTask imageTask4 = transcodeCallback.item;
                                    imageTask4.progress = 100;
                                    imageTask4.setState(taskState);
                                }
                                ((TaskListener) transcodeCallback.callback).onFinish(transcodeCallback.item);
                            } else if (i3 == 268435973) {
                                // Code 268435973 sets error 69 and finishes the task.
                                transcodeCallback.item.setError(CameraError.create(69));
                                ((TaskListener) transcodeCallback.callback).onFinish(transcodeCallback.item);
                            } else if (i3 != 268435974) {
                                // Any code other than 0, 268435973 and 268435974 sets an error
                                // and finishes the task.
                                transcodeCallback.item.setError(CameraError.create(128));
                                ((TaskListener) transcodeCallback.callback).onFinish(transcodeCallback.item);
                            } else {
                                // Code 268435974 is treated as a cancel: for media type 3 the file
                                // is deleted, and the task is set to CANCELED.
                                if (imageTask2.camera.mediaType == 3) {
                                    transcodeCallback.manager.getClass();
                                    ImageFiles.deleteFileIfExist(imageTask2.fileName);
                                }
                                imageTask2.setState(taskState3);
                                ((TaskListener) transcodeCallback.callback).onFinish(imageTask2);
                            }
                        }
                        transcodeCallback.manager.getClass();
                    }
                }
            }, new EOSCamera.ProgressListener() {
                @Override
                public final void onProgress(int i3) {
                    TranscodeCallback transcodeCallback = TranscodeProgressListener.this.task;
                    // Each count is stored, the state is set to DOWNLOADING and onStart is called,
                    // as in DownloadProgressListener.
                    if (ImageDownloadManager.isCurrent(transcodeCallback.manager, transcodeCallback.item)) {
                        ImageTask imageTask2 = transcodeCallback.item;
                        imageTask2.progress = i3;
                        imageTask2.setState(ImageTask.TaskState.DOWNLOADING);
                        ((TaskListener) transcodeCallback.callback).onStart(imageTask2);
                        // For a push task whose transfer type is PUSH or NFC_TRANS, the count is
                        // forwarded to requestVolumeInfo only while a camera exists and is
                        // connected.
                        if (imageTask2.isPush && (imageTask2.transferType.equals(ImageTask.TransferType.PUSH) || imageTask2.transferType.equals(ImageTask.TransferType.NFC_TRANS))) {
                            EOSCore eOSCore = EOSCore.INSTANCE;
                            EOSCamera eOSCamera = eOSCore.camera;
                            if (eOSCamera == null || !eOSCamera.connected) {
                                return;
                            }
                            eOSCamera.requestVolumeInfo(i3);
                        }
                    }
                }
            });
        }
    }
}
