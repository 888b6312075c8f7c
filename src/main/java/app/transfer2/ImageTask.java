/*
 * Holds the state of one image transfer: which camera item it moves, which image variant, where it
 * is saved and how it ended. The constructor fixes a per-camera save directory and starts the task
 * in WAITING with the DEFAULT error and result code 1. The completion callbacks then move it on
 * through setState and setError. computeResultCode maps a push task's item format and variant to a
 * numeric result code.
 */
package app.transfer2;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.dialog2.CameraError;
import app.exif.ImageFiles;
import app.iptc.CameraCodeNames;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

public final class ImageTask {
    /**
     * DEFAULT means no error, and TaskListener counts a task as completed only when this is
     * DEFAULT.
     */
    public CameraError errorCode;
    public String fileName;
    /**
     * Starts at 0, and the completion callbacks set it to 100 on success.
     */
    public int progress;
    public ImageVariant queue;
    /**
     * Both variant fields start as the same value, and TaskListener reads originalQueue to decide
     * how the result is counted.
     */
    public ImageVariant originalQueue;
    public int resultCode;
    public TransferType transferType;
    public boolean autoCancel;
    public CameraItem camera;
    public TaskState state;
    /**
     * Stays null when no camera is connected, or when the directory already exists but is not
     * writable.
     */
    public File saveDir;
    public boolean cancelled;
    public boolean isPush;

    public ImageTask(int workNum, CameraItem target, ImageVariant workQ, TransferType type, boolean push) {
        this.errorCode = CameraError.DEFAULT;
        // autoCancel is set true just before the save-directory block, so that block runs in every
        // construction.
        this.autoCancel = true;
        this.cancelled = false;
        this.camera = target;
        this.queue = workQ;
        this.originalQueue = workQ;
        this.transferType = type;
        this.isPush = push;
        this.progress = 0;
        target.getShootingDate();
        // The app's folder for this camera, where movies are saved and downloads are exported.
        if (this.autoCancel) {
            int status = ImageFiles.SUCCESS;
            EOSCamera cameraObj = EOSCore.INSTANCE.camera;
            File tmpDir = null;

            if (cameraObj != null) {
                // getExternalFilesDir can return null when shared storage is unavailable; basePath
                // is then empty and the directory path begins with a slash.
                File externalFilesDir = CCApp.getInstance().getApplicationContext().getExternalFilesDir(null);
                String basePath;
                if (externalFilesDir != null) {
                    try {
                        basePath = externalFilesDir.getCanonicalPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                        basePath = "";
                    }
                } else {
                    basePath = "";
                }
                String dirPath = CameraCodeNames.concat3(basePath, "/", cameraObj.getCameraName());
                File candidate = new File(dirPath);
                String saveDirPath = dirPath;
                int num = 0;
                boolean valid = false;
                // Appends a numbered suffix while a plain file already uses the name.
                while (!valid) {
                    if (!candidate.exists() || !candidate.isFile()) {
                        valid = true;
                    } else {
                        // Suffixes start at _0: if plain files named Cam and Cam_0 both exist, the
                        // loop settles on Cam_1.
                        saveDirPath = CameraCodeNames.newStringBuilder(dirPath).append(String.format(Locale.US, "_%d", new Object[]{num})).toString();
                        candidate = new File(saveDirPath);
                        num++;
                    }
                }
                if (saveDirPath != null) {
                    File dir = new File(saveDirPath);
                    // A missing directory is taken as soon as mkdirs is called, while an existing
                    // one is taken only if it is writable.
                    if (!dir.exists()) {
                        dir.mkdirs();
                        tmpDir = dir;
                    } else if (dir.canWrite()) {
                        tmpDir = dir;
                    }
                }
            }
            this.saveDir = tmpDir;
        }
        this.state = TaskState.WAITING;
        this.errorCode = CameraError.DEFAULT;
        CameraItem item = this.camera;
        String saveName = item.fileName;
        CameraItem.ItemFormat format = item.format;
        if (format == CameraItem.ItemFormat.EOS_FORMAT_CR2 || format == CameraItem.ItemFormat.EOS_FORMAT_CR3) {
            ImageFiles.replaceExtension(saveName, "JPG");
        }
        new Date();
        new Date();
        this.resultCode = 1;
        this.cancelled = false;
    }

    /**
     * Only push tasks change resultCode, and pull tasks keep the 1 set in the constructor. Each
     * handled format gives a pair with the lower value for ORIGINAL; for example, ordinal 2 or 3
     * gives 4 for ORIGINAL and 5 for any other variant. Ordinals 0, 4, 7 and above 9 fall back to
     * 1.
     */
    public final void computeResultCode(ImageVariant workQ) {
        if (this.isPush) {
            boolean workQ_isOriginal = workQ == ImageVariant.ORIGINAL;

            // Cases are ordinals of the item's image format.
            switch (this.camera.format.ordinal()) {
                case 1:
                    this.resultCode = workQ_isOriginal ? 2 : 3;
                    break;

                case 2:
                case 3:
                    this.resultCode = workQ_isOriginal ? 4 : 5;
                    break;

                case 5:
                    this.resultCode = workQ_isOriginal ? 12 : 13;
                    break;

                case 9:
                    if (!workQ_isOriginal) {
                        this.resultCode = 9;
                        break;
                    } else {
                        this.resultCode = 8;
                        break;
                    }

                case 6:
                    this.resultCode = workQ_isOriginal ? 10 : 11;
                    break;

                case 8:
                    this.resultCode = workQ_isOriginal ? 6 : 7;
                    break;

                default:
                    this.resultCode = 1;
                    break;
            }

            CameraCodeNames.getImageTypeName(this.resultCode);
        }
    }

    /**
     * setError writes ERROR directly and bypasses the guards in setState, so it also overrides
     * CANCELED or CANCELING.
     */
    public final void setError(CameraError code) {
        this.state = TaskState.ERROR;
        this.errorCode = code;
    }

    public enum ImageVariant {
        ORIGINAL,
        RESIZE,
        MPF,
        PREVIEW,
        SUB_IMAGE,
        SUB_IMAGE_LARGE
    }

    public enum TaskState {
        WAITING,
        DOWNLOADING,
        DOWNLOADED,
        TRANSCODING,
        TRANSCODEDBLOCK,
        ERROR,
        CANCELING,
        CANCELED
    }

    public enum TransferType {
        PULL,
        SINGLE_PULL,
        PUSH,
        NFC_TRANS,
        CAPTURE,
        TRANSFER,
        DISP_SELECT_TRAY,
        DISP_SINGLE,
        DISP_PREVIEW
    }

    /**
     * Two transitions are ignored: DOWNLOADING once the task is CANCELED, and DOWNLOADED while it
     * is CANCELING, so a late progress or success report cannot undo a cancel. For example, from
     * CANCELING, setState(DOWNLOADED) leaves the state at CANCELING. A null argument throws
     * NullPointerException.
     */
    public final void setState(TaskState taskSt) {
        Objects.toString(taskSt);
        if (!taskSt.equals(TaskState.DOWNLOADING) || !this.state.equals(TaskState.CANCELED)) {
            if (!taskSt.equals(TaskState.DOWNLOADED) || !this.state.equals(TaskState.CANCELING)) {
                this.state = taskSt;
            }
        }
    }
}
