/*
 * Stages files in a local cache and hands each one to an upload or copy worker, reporting every
 * step through queued report tasks. enqueueRequest queues a TransferTask for a local file on the
 * single-thread taskExecutor. Camera-item tasks run performTransfer, which reuses a matching local
 * copy or downloads the full image from the camera. Both paths post statuses through postStatus
 * and then call finishTransfer, which picks FtpSession, SftpUploader or FileCopier from the
 * TransferController protocol. Reports from the transfer paths and the controller callbacks all go
 * to workExecutor and run in submission order.
 */
package app.transfer;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import analytics.Analytics;
import app.dialog2.CameraError;
import app.exif.ExifEditor;
import app.ftp.FtpSession;
import app.ftp.SftpUploader;
import app.ftp.TransferController;
import app.exif.ImageFiles;
import app.iptc.CameraCodeNames;
import app.iptc.IptcData;
import app.iptc.IptcFiles;
import app.storage.CacheFiles;
import transfer.TransferManager;
import app.transfer2.DownloadManager;
import app.transfer2.ItemResultCallback;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageTransferManager implements TransferController.TransferListener
{
    /**
     * One unit of work, either a local file (first constructor) or a camera item (second
     * constructor). run picks its path by which of image and filePath is set, and if both are null
     * it only adds to pendingFiles.
     */
    public final class TransferTask implements Runnable
    {
        /**
         * Must not be null, because run and performTransfer unbox it in plain if tests. It decides
         * whether a same-path file is an error, whether a local file is renamed or left in place,
         * and where performTransfer looks for a local copy.
         */
        public Boolean sourceIsCamera = false;
    	public String fileName = null;
		/**
		 * Carried into TransferRequest.groupId for local-file transfers; camera items use
		 * image.groupId instead.
		 */
		public int flags = 0;
		public String filePath = null;
        public String destPath = null;
        public CameraItem image = null;

        /**
         * Local-file task. image stays null, so run takes the filePath branch, and an empty or
         * null destPath is replaced in run by a name resolved in the cache directory.
         */
        public TransferTask(String fileName, String filePath, String destPath, int flags, Boolean sourceIsCamera)
		{
			this.fileName = fileName;
            this.flags = flags;
			this.filePath = filePath;
            this.destPath = destPath;
            this.sourceIsCamera = sourceIsCamera;
        }

        /**
         * Camera-item task. filePath and destPath stay null and flags stays 0, so run goes to
         * performTransfer.
         */
        public TransferTask(String fileName, CameraItem image, Boolean sourceIsCamera)
		{
            this.fileName = fileName;
            this.image = image;
            this.sourceIsCamera = sourceIsCamera;
        }

		@Override
		public final void run()
		{
            // Added before any check, so every run leaves an entry even when it returns early. The
            // order of these entries is what a WAV task waits on below.
            pendingFiles.add(fileName);

            String outPath = null;
            if (image != null) {
                // download from camera
                // if the thumbnail is not cached, then fetch it first
                if (image.getLabel() == null && image.mediaType == 2) {
                    DownloadManager downloadManager = DownloadManager.getInstance();
                    CameraItem item = image;
                    EOSCamera camera = EOSCore.instance.camera;
                    // Without a camera the thumbnail step is skipped and the transfer still goes
                    // ahead.
                    if (camera != null) {
                        camera.downloadThumb(item, true, false, false, new ItemResultCallback(downloadManager, null, item));
                    }
                }

                performTransfer();
            } else if (filePath != null) {
                // The status report is queued before any check, so it precedes every later status
                // for this file on the same single-thread queue.
                if (workExecutor == null || workExecutor.isTerminated()) {
                    workExecutor = Executors.newSingleThreadExecutor();
                }
                workExecutor.submit(new ReportStatusTask(ImageTransferManager.this, fileName, filePath));

                if (cancelled) {
                    postStatus(ImageTransferManager.this, fileName, filePath, "", 1, 0);
                    return;
                }

                // At least 104857600 bytes (100 MiB) must be free in the cache before anything is
                // moved. With, for example, 80 MiB free, the task posts 16777219 and stops.
                if (CacheFiles.getFreeSpace() < 104857600L) {
                    postStatus(ImageTransferManager.this, fileName, filePath, "", 16777219, 0);
                    return;
                }

                // The target is fileName inside the cache directory. When no destPath was given,
                // the source becomes whatever resolveName returns for that target.
                File outFile = new File(CacheFiles.getCacheDirectory(), fileName);
                if (destPath == null || destPath.isEmpty())
                    destPath = CacheFiles.resolveName(outFile.getAbsolutePath(), fileName);

                // verify the original file
                File originalFile = new File(destPath);
                if (!originalFile.exists()) {
                    postStatus(ImageTransferManager.this, fileName, filePath, "", 16777217, 0);
                    return;
                }

                // Stays at this value if no branch below produces an output path.
                int errorCode = 16777221;
                // File.compareTo compares path strings only, so two spellings of the same file
                // count as different. A local file already at the target is used as is, but a
                // camera-sourced one at the target posts 16777220.
                if (outFile.compareTo(originalFile) == 0) {
                    if (sourceIsCamera) {
                        errorCode = 16777220;
                    } else {
                        outPath = destPath;
                        errorCode = 0;
                    }
                } else if (!sourceIsCamera) {
                    // rename the file to our file name so we don't get collisions
                    String renamedPath;
                    int renameCode;
                    // renameTo reports failure by returning false rather than throwing, which
                    // leads to the resolveName fallback.
                    if (originalFile.renameTo(outFile)) {
                        renamedPath = outFile.getAbsolutePath();
                        outPath = renamedPath;
                        renameCode = 0;
                    } else {
                        renamedPath = CacheFiles.resolveName(originalFile.getAbsolutePath(), fileName);
                        // An empty resolved name keeps the original file and leaves outPath null,
                        // so 16777221 is posted.
                        if (renamedPath == null || renamedPath.isEmpty()) {
                            renameCode = 16777221;
                        } else {
                            // delete this so that it doesn't fill the disk with unused stuff
                            originalFile.delete();
                            outPath = renamedPath;
                            renameCode = 0;
                        }
                    }
                    if (outPath != null)
                        errorCode = renameCode;
                } else {
                    // A camera-sourced file at another path is neither renamed nor deleted; only
                    // the resolved name is used. An empty result leaves errorCode at 16777221 with
                    // no outPath.
                    String copiedPath = CacheFiles.resolveName(originalFile.getAbsolutePath(), fileName);
                    if (copiedPath != null && !copiedPath.isEmpty()) {
                        outPath = copiedPath;
                        errorCode = 0;
                    }
                }

                // audio files wait until they are first in line
                if (filePath.matches(".*\\.[wW][aA][vV].*")) {
                    while (!pendingFiles.get(0).equals(fileName)) {
                        // wait
                    }
                }

                // The status is posted for failures too; only a zero code with an output path goes
                // on to finishTransfer.
                postStatus(ImageTransferManager.this, fileName, filePath, outPath, errorCode, 0);
                if (errorCode != 0 || outPath == null)
                    return;

                long outSize = new File(outPath).length();

                // For local files both the display name and the remote name are the original
                // filePath.
                TransferRequest request = new TransferRequest();
                request.fileName = fileName;
                request.localPath = outPath;
                request.name = filePath;
                request.remoteName = filePath;
                request.groupId = flags;
                finishTransfer(request);
            }
		}

        /**
         * Fetches a camera item into the cache. A matching local copy is reused, otherwise the
         * full image is downloaded from the camera, and each outcome is posted as a status before
         * a good request is passed to finishTransfer.
         */
        public final void performTransfer() {
            String imageFileName = image.fileName;
            if (workExecutor == null || workExecutor.isTerminated()) {
                workExecutor = Executors.newSingleThreadExecutor();
            }
            workExecutor.submit(new ReportStatusTask(ImageTransferManager.this, fileName, imageFileName));

            // A cancelled manager posts code 1 for each later item without touching the camera.
            if (cancelled) {
                postStatus(ImageTransferManager.this, fileName, image.fileName, "", 1, 0);
                return;
            }

            boolean success = true;
            int errorFlags = 0;
            boolean useLocalFile = false;
            String outPath = null;
            // For non-camera sources the download target is fileName inside the cache directory.
            // Camera sources leave outPath null unless a local copy is reused.
            if (!sourceIsCamera) {
                outPath = new File(CacheFiles.getCacheDirectory(), fileName).getAbsolutePath();
            } else {
                // The secondary name is preferred; synthetic items and a missing secondary name
                // fall back to the primary name.
                String localPath = image.getSecondaryName();
                if (localPath == null || localPath.isEmpty() || image.synthetic)
                    localPath = image.getPrimaryName();

                if (localPath != null && CameraCodeNames.fileExists(localPath)) {
                    // A non-synthetic mediaType 4 copy is deleted so it is downloaded again.
                    // Synthetic items of type 4 or 2 keep success true and are reused without
                    // further checks, while other media types and a missing file set success
                    // false.
                    if (image.mediaType == 4) {
                        if (!image.synthetic) {
                            new File(localPath).delete();
                            success = false;
                        }
                    } else if (image.mediaType == 2) {
                        if (!image.synthetic) {
                            int state;
                            // saveMode is read while holding the item's own lock. Only state 6
                            // lets the local file be checked further; any other state forces a
                            // download.
                            synchronized (image) {
                                state = image.saveMode;
                            }

                            if (state != 6) {
                                success = false;
                            } else {
                                int rating = image.getRating();
                                int fileRating = 0;

                                // read the rating from the XMP data in the APP1 segments
                                try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(localPath), 65536)) {
                                    byte[] buf = new byte[8192];

                                    boolean done = false;
                                    boolean endOfFile = false;

                                    // Walks the file two bytes at a time as JPEG markers, reading
                                    // only segment lengths and APP1 payloads. The start marker
                                    // falls to default, so a file beginning FF D8 FF E1 reaches
                                    // the APP1 case on the second pass.
                                    while (!done && !endOfFile) {
                                        // A read of zero or fewer bytes ends the scan and also
                                        // skips the final drain.
                                        if (is.read(buf, 0, 2) <= 0) {
                                            endOfFile = true;
                                            continue;
                                        }

                                        // markers are read big-endian ("MM")
                                        short marker = ExifEditor.ByteOrderUtil.readShort((short) 0x4D4D, buf);

                                        switch (marker)
                                        {
                                            case (short) 0xFFE0: { // APP0
                                                // skip it
                                                is.read(buf, 0, 2);
                                                // The length field counts its own two bytes, so len
                                                // - 2 payload bytes are skipped in chunks of at most
                                                // 8192.
                                                for (int len = ExifEditor.ByteOrderUtil.readShort((short) 0x4D4D, buf) - 2; len > 0; ) {
                                                    int count = is.read(buf, 0, Math.min(len, 8192));
                                                    if (count < 0) {
                                                        endOfFile = true;
                                                        break;
                                                    }
                                                    len -= count;
                                                }
                                                break;
                                            }

                                            case (short) 0xFFE1: { // APP1
                                                is.read(buf, 0, 2);
                                                // Masking with 0xffff reads the length unsigned:
                                                // bytes 0x12 0x34 give 4660, leaving 4658 payload
                                                // bytes after the length field.
                                                int len = (0xffff & ExifEditor.ByteOrderUtil.readShort((short) 0x4D4D, buf)) - 2;
                                                // Marks the payload start so a non-Exif segment can
                                                // be re-read from its first byte.
                                                is.mark(6);
                                                is.read(buf, 0, 6);

                                                // An Exif header takes 6 bytes, which come off len.
                                                // Exif segments are not searched and are skipped
                                                // whole below.
                                                if (new String(buf, 0, 4).equals("Exif")) {
                                                    len -= 6;
                                                } else {
                                                    is.reset();

                                                    // Only the first 8192 bytes of a non-Exif segment
                                                    // are searched. A rating tag beyond that is not
                                                    // seen, and fileRating keeps its earlier value.
                                                    int n = is.read(buf, 0, Math.min(len, 8192));
                                                    if (n != 0) {
                                                        len -= n;

                                                        byte[] matchPattern = "<xmp:Rating>".getBytes();
                                                        int matchEnd = -1;

                                                        // The pattern is 12 bytes, so stopping before n - 13
                                                        // keeps the digit after it, buf[j + 12], inside the
                                                        // bytes read.
                                                        for (int j = 0; j < n - (matchPattern.length + 1); j++) {
                                                            for (int k = 0; k < matchPattern.length; k++) {
                                                                if (buf[j + k] != matchPattern[k])
                                                                    break;

                                                                if (k == matchPattern.length - 1) {
                                                                    matchEnd = j + k + 1;
                                                                    // Takes the single ASCII digit after the tag, so
                                                                    // <xmp:Rating>4< gives fileRating 4.
                                                                    fileRating = buf[matchEnd] - '0';
                                                                }
                                                            }

                                                            // A match ends both the byte search and the marker
                                                            // loop; the rest of the segment is still drained
                                                            // below.
                                                            if (matchEnd != -1) {
                                                                done = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                                // eat the rest of the app segment
                                                while (len > 0) {
                                                    int count = is.read(buf, 0, Math.min(len, 8192));
                                                    if (count < 0) {
                                                        endOfFile = true;
                                                        break;
                                                    }
                                                    len -= count;
                                                }
                                                break;
                                            }

                                            // Reaching any of these markers ends the search, so a
                                            // rating is only found in an APP1 segment that comes
                                            // before them.
                                            case (short) 0xFFC0:
                                            case (short) 0xFFC4:
                                            case (short) 0xFFDA:
                                            case (short) 0xFFDB:
                                            case (short) 0xFFDD:
                                            case (short) 0xFFE2:
                                            case (short) 0xFFE3:
                                            case (short) 0xFFE4:
                                            case (short) 0xFFE5:
                                            case (short) 0xFFE6:
                                            case (short) 0xFFE7:
                                            case (short) 0xFFE8:
                                            case (short) 0xFFE9:
                                            case (short) 0xFFEA:
                                            case (short) 0xFFEB:
                                            case (short) 0xFFEC:
                                            case (short) 0xFFED:
                                            case (short) 0xFFEE:
                                            case (short) 0xFFEF:
                                                // image data or another segment reached, stop searching
                                                done = true;
                                                break;

                                            // Any other two bytes, such as the start marker, just
                                            // move the scan on by two bytes.
                                            default:
                                                break;
                                        }
                                    }

                                    // A scan that stopped early on done still reads the rest of
                                    // the file before closing.
                                    if (!endOfFile) {
                                        // make sure the whole file got read
                                        while (is.read(buf, 0, 8192) > 0) {
                                        }
                                    }

                                    is.close();
                                } catch (Exception ignored) {
                                }

                                // the local file is only used when its rating matches the camera's
                                success = rating == ImageManager.ratingForIndex(fileRating);
                            }
                        }
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }

                // A reusable copy is resolved to the name stored under fileName. An empty result
                // posts flags 136 and ends the item.
                if (success) {
                    String temp = CacheFiles.resolveName(localPath, fileName);
                    if (temp == null || temp.isEmpty()) {
                        errorFlags = 136;
                        int errorCode = ErrorCodes.translate(136);
                        postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, errorCode, errorFlags);
                        return;
                    }

                    outPath = temp;
                } else {
                    // Without a reusable copy outPath is null, and for camera sources that null
                    // target is what downloadFullImage receives.
                    outPath = null;
                }
                useLocalFile = success;
            }

            if (useLocalFile) {
                // Success is posted before the IPTC step, so an IPTC failure posts a second status
                // for the same item.
                postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, 0, errorFlags);

                // mediaType 4 skips IPTC and keeps rv from create(1). Other types write the cached
                // IPTC data into the file when IptcFiles holds a cache, or load it from the file
                // otherwise.
                CameraError rv = CameraError.create(1);
                if (image.mediaType != 4) {
                    IptcFiles files = IptcFiles.instance;
                    if (files.cache != null) {
                        String path = outPath;
                        CameraError.create(1);
                        IptcData cache = files.cache;
                        rv = cache == null ? CameraError.create(118) : IptcFiles.writeIptc(path, cache);
                    } else {
                        rv = IptcFiles.loadIptc(outPath);
                    }
                }

                // Only a code matching CameraError.DEFAULT reaches finishTransfer. Codes 122 and
                // 123 post 16777224 with flags -100 and -200, and any other code posts 16777224
                // with the current errorFlags.
                int status = rv.code;
                if (status == CameraError.DEFAULT.code) {
                    TransferRequest request = new TransferRequest();
                    String path = outPath;
                    String name = image.fileName;
                    int groupId = image.groupId;
                    request.fileName = fileName;
                    request.localPath = path;
                    request.name = name;
                    request.remoteName = name;
                    request.groupId = groupId;
                    finishTransfer(request);
                } else if (status == 122) {
                    postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, 16777224, -100);
                } else if (status == 123) {
                    postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, 16777224, -200);
                } else {
                    postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, 16777224, errorFlags);
                }
            } else if (image.synthetic) {
                // A synthetic item without a usable local copy sets errorFlags and posts its
                // status.
                errorFlags = 268435457;
                postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, ErrorCodes.translate(errorFlags), errorFlags);
            } else {
                // Download path. A missing camera and a disconnected one both post flags
                // 268435969, and the same 100 MiB free-space rule applies as for local files.
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null) {
                    if (!camera.connected) {
                        errorFlags = 268435969;
                        int errorCode = ErrorCodes.translate(268435969);
                        postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, errorCode, errorFlags);
                        return;
                    }

                    if (CacheFiles.getFreeSpace() < 104857600L) {
                        postStatus(ImageTransferManager.this, fileName, image.fileName, "", 16777219, 136);
                        return;
                    }

                    // Each progress callback queues a ReportProgressTask on workExecutor,
                    // keeping progress in order with the status tasks.
                    int result = camera.downloadFullImage(image, true, outPath, true, false, null, new EOSCamera.ProgressListener() {
                        @Override
                        public final void onProgress(int progress) {
                            // workExecutor is recreated here too when missing or terminated,
                            // before the progress task is queued.
                            ImageTransferManager manager = ImageTransferManager.this;
                            String name = fileName;
                            String itemName = image.fileName;
                            if (manager.workExecutor == null || manager.workExecutor.isTerminated()) {
                                manager.workExecutor = Executors.newSingleThreadExecutor();
                            }
                            manager.workExecutor.submit(new ReportProgressTask(manager, name, itemName, progress));
                        }
                    }).code;

                    // The camera's result code decides the outcome; results 129 and 268435974 post
                    // no status for this item.
                    switch (result) {
                        case 0: {
                            // A camera source downloaded with a null target takes its final path
                            // from the item's secondary name. An empty resolved name posts flags
                            // 136.
                            if (sourceIsCamera) {
                                String temp = CacheFiles.resolveName(image.getSecondaryName(), fileName);
                                if (temp == null || temp.isEmpty()) {
                                    errorFlags = 136;
                                    int errorCode = ErrorCodes.translate(136);
                                    postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, errorCode, errorFlags);
                                    return;
                                }
                                outPath = temp;
                            }

                            // errorFlags is still 0 here, so the posted code is translate(0), and
                            // that code must be 0 for finishTransfer to run below.
                            int errorCode = ErrorCodes.translate(errorFlags);
                            postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, errorCode, errorFlags);

                            CameraError rv = CameraError.create(1);
                            if (image.mediaType != 4) {
                                IptcFiles files = IptcFiles.instance;
                                if (files.cache != null) {
                                    String path = outPath;
                                    CameraError.create(1);
                                    IptcData cache = files.cache;
                                    rv = cache == null ? CameraError.create(118) : IptcFiles.writeIptc(path, cache);
                                } else {
                                    rv = IptcFiles.loadIptc(outPath);
                                }
                            }

                            int status = rv.code;
                            if (status == CameraError.DEFAULT.code) {
                                if (errorCode != 0 || outPath == null)
                                    return;

                                TransferRequest request = new TransferRequest();
                                String path = outPath;
                                String name = image.fileName;
                                int groupId = image.groupId;
                                request.fileName = fileName;
                                request.localPath = path;
                                request.name = name;
                                request.remoteName = name;
                                request.groupId = groupId;
                                finishTransfer(request);
                            } else if (status == 122) {
                                postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, 16777224, -100);
                            } else if (status == 123) {
                                postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, 16777224, -200);
                            } else {
                                postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, 16777224, errorFlags);
                            }
                            break;
                        }

                        case 2: {
                            errorFlags = 2;
                            int errorCode = ErrorCodes.translate(2);
                            postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, errorCode, errorFlags);
                            break;
                        }

                        // The retry repeats for as long as the camera returns this code. Each
                        // attempt re-queues a status task and rechecks cancelled, so setting
                        // cancelled ends the retries.
                        case 41222: {
                            // try again
                            performTransfer();
                            break;
                        }

                        case 128: {
                            // Dropping the reference makes the next enqueueRequest create a new
                            // executor. The old one is shut down after its queued tasks.
                            if (taskExecutor != null)
                                taskExecutor.shutdown();
                            taskExecutor = null;
                            errorFlags = 268435969;
                            int errorCode = ErrorCodes.translate(268435969);
                            postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, errorCode, errorFlags);
                            break;
                        }

                        // Result 129 ends the item without posting any status.
                        case 129:
                            break;

                        case 268435973: {
                            errorFlags = 268435973;
                            int errorCode = ErrorCodes.translate(268435973);
                            postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, errorCode, errorFlags);
                            break;
                        }

                        // Marks the whole manager cancelled and unregisters it from
                        // TransferController, so later tasks post code 1 and finishTransfer sends
                        // nothing; this item gets no status.
                        case 268435974: {
                            ImageTransferManager manager = ImageTransferManager.this;
                            manager.cancelled = true;
                            TransferController.instance.listeners.remove(manager);
                            break;
                        }

                        // Any other result becomes the flags, with the code derived by
                        // ErrorCodes.translate.
                        default: {
                            errorFlags = result;
                            int errorCode = ErrorCodes.translate(errorFlags);
                            postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, errorCode, errorFlags);
                            break;
                        }
                    }
                } else {
                    // With no camera, errorFlags is set and the status is posted.
                    errorFlags = 268435969;
                    postStatus(ImageTransferManager.this, fileName, image.fileName, outPath, ErrorCodes.translate(errorFlags), errorFlags);
                }
            }
        }

        /**
         * Sends a prepared request to the worker chosen by the controller's protocol, after
         * optional audio analytics and a final name resolution. It posts a status only when that
         * resolution fails.
         */
        public final void finishTransfer(TransferRequest request)
        {
            // A cancelled manager drops the request with no status and no dispatch.
            if (!cancelled) {
                // audio transfer analytics
                String destName = request.remoteName;
                int extIndex = destName.lastIndexOf(".");
                // Compares the last extension without regard to case: clip.Wav matches, while a
                // name without a dot gives -1 and no match.
                boolean isWav = extIndex >= 0 && destName.substring(extIndex).equalsIgnoreCase(".WAV");
                int result = 0;
                if (isWav) {
                    Analytics analytics = Analytics.instance;
                    String tempPath = request.localPath;
                    if (analytics.enabled && tempPath != null) {
                        File tempFile = new File(tempPath);
                        int duration;
                        // MediaPlayer is used only to read the duration and is released in
                        // finally. A prepare that throws IOException logs a duration of 0.
                        MediaPlayer player = new MediaPlayer();
                        try {
                            player.setDataSource(tempFile.getAbsolutePath());
                            player.prepare();
                            duration = player.getDuration();
                        } catch (IOException e) {
                            duration = 0;
                        } finally {
                            player.release();
                        }
                        // Milliseconds become whole seconds, truncated, so 65432 ms logs 65.
                        int fileTime = duration / 1000;

                        Bundle params = new Bundle();
                        params.putLong("file_time", fileTime);
                        analytics.logger.logEvent(params, "mft_transfer_audio_file");
                    }
                }

                // it's possible that there is already a file with this name, so we need to get the actual name that was used.
                String resolvedPath = CacheFiles.resolveName(request.localPath, request.fileName);
                // The resolved path replaces request.localPath before dispatch.
                request.localPath = resolvedPath;
                // An empty resolved name posts 16777219 with flags 136, naming the camera item's
                // file or else the local filePath.
                if (resolvedPath == null || resolvedPath.isEmpty()) {
                    postStatus(ImageTransferManager.this, fileName, image != null ? image.fileName : filePath, "", 16777219, 136);
                    return;
                }

                TransferController manager = TransferController.instance;
                manager.protocol.toString();
                // applyConfig(null) gates dispatch; when it returns false the request is dropped
                // with no status.
                boolean allow = manager.applyConfig(null);
                if (allow) {
                    // Routing uses the protocol's ordinal, so it depends on the declaration order
                    // of that enum's constants. Ordinals 1 and 3 share the FTP worker, and ordinal
                    // 0 or any unlisted value sends nothing.
                    switch (manager.protocol.ordinal()) {
                        case 1:
                        case 3: {
                            FtpSession session = FtpSession.INSTANCE;
                            String path = request.localPath;
                            // FTP requests need a non-empty local and remote name. notifyResult
                            // receives 0 after queueing, or -1 when either name is empty.
                            if (path != null && request.remoteName != null && path.length() != 0 && request.remoteName.length() != 0) {
                                if (session.executor == null || session.executor.isTerminated()) {
                                    session.executor = Executors.newSingleThreadScheduledExecutor();
                                }
                                session.executor.submit(session.new FtpTask(request));
                            } else {
                                result = -1;
                            }
                            FtpSession.notifyResult(result);

                            break;
                        }

                        case 2: {
                            SftpUploader uploader = SftpUploader.INSTANCE;
                            String path = request.localPath;
                            // SFTP skips an invalid request without notifying anything.
                            if (path != null && request.remoteName != null && path.length() != 0 && request.remoteName.length() != 0) {
                                if (uploader.executor == null || uploader.executor.isTerminated()) {
                                    uploader.executor = Executors.newSingleThreadScheduledExecutor();
                                }
                                uploader.executor.submit(uploader.new UploadTask(request));
                            }

                            break;
                        }

                        case 4: {
                            FileCopier copier = FileCopier.INSTANCE;
                            String path = request.localPath;
                            String name = request.remoteName;
                            // Copies are queued without checking the paths; the copier's executor
                            // is recreated like the others.
                            if (copier.executor == null || copier.executor.isTerminated()) {
                                copier.executor = Executors.newSingleThreadScheduledExecutor();
                            }
                            copier.executor.submit(copier.new CopyTask(path, name));

                            break;
                        }

                        default:
                            break;
                    }
                }
            }
		}
    }

    public interface TransferListener
    {
        void onTransferFinished(TransferManager.TransferRequest item);
    }

    public interface TransferObserver
    {
    }

    /**
     * Runs TransferTasks one at a time in submission order. Result 128 shuts it down and drops it,
     * so enqueueRequest builds a new one.
     */
    public ExecutorService taskExecutor = null;
    /**
     * Single-thread queue for every status, progress and report task, so the reports for a file
     * run in the order they were submitted. It is recreated wherever it is found missing or
     * terminated.
     */
    public ExecutorService workExecutor = null;

    /**
     * Set by result 268435974. Once true, new tasks post code 1 and finishTransfer sends nothing;
     * nothing in this class sets it back to false.
     */
    public boolean cancelled = false;

    public ImageTransferManager.TransferListener listener = null;

    // transfer worker only.  Queue control is handled in TransferController
	public List<String> pendingFiles = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Recreates taskExecutor as soon as it is shut down, without waiting for its queued tasks to
     * finish, then queues a local-file TransferTask.
     */
    public final void enqueueRequest(final String fileName, final String filePath, final int flags, final String destPath, final Boolean sourceIsCamera)
    {
        if (taskExecutor == null || taskExecutor.isShutdown()) {
            taskExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        TransferTask task = new TransferTask(fileName, filePath, destPath, flags, sourceIsCamera);
        taskExecutor.submit(task);
    }

	/**
	 * Static, so it takes the manager explicitly. The ReportCompleteTask carries the code and
	 * flags and runs on that manager's workExecutor after all earlier reports.
	 */
	public static void postStatus(ImageTransferManager manager, final String fileName, final String filePath, final String outPath, final int errorCode, final int errorFlags)
	{
        if (manager.workExecutor == null || manager.workExecutor.isTerminated()) {
            manager.workExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        Runnable task = new ReportCompleteTask(manager, fileName, filePath, outPath, errorCode, errorFlags);
        manager.workExecutor.submit(task);
	}

    /**
     * Queues a ReportErrorTask with the percent, keeping controller progress in order with the
     * other reports.
     */
    @Override
    public final void onTransferProgress(TransferManager.TransferRequest item, int percent)
    {
        if (workExecutor == null || workExecutor.isTerminated()) {
            workExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        Runnable task = new ReportErrorTask(this, item, percent);
        workExecutor.submit(task);
    }

    /**
     * Removing item.requestId from pendingFiles is what can bring a waiting WAV name to the front.
     * The cache file is deleted only when item.result is 0, and this happens after the final
     * report is queued, not after it runs.
     */
    @Override
    public final void onTransferError(TransferManager.TransferRequest item)
    {
        pendingFiles.remove(item.requestId);
        if (workExecutor == null || workExecutor.isTerminated()) {
            workExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        Runnable task = new ReportFinalStatusTask(this, item);
        workExecutor.submit(task);

        // clean up the cache file after a successful transfer
        if (item.path != null && item.result == 0) {
            File tempFile = new File(item.path);
            if (tempFile.exists())
                tempFile.delete();
        }
    }

    /**
     * Queues a ReportPendingTask for the item behind any earlier reports.
     */
    @Override
    public final void onTransferStatus(TransferManager.TransferRequest item)
    {
        if (workExecutor == null || workExecutor.isTerminated()) {
            workExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        Runnable task = new ReportPendingTask(this, item);
        workExecutor.submit(task);
    }

    /**
     * These three callbacks do nothing; per-request progress and results arrive through the
     * methods above.
     */
    @Override public final void onPercentChanged(int percentTotal) { /* not implemented */ }
    @Override public final void onTransferFinished() { /* not implemented */ }
    @Override public final void onAllFinished() { /* not implemented */ }
}
