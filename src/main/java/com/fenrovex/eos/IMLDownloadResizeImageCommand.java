/*
 * Downloads one camera image over an image-link connection into a local file, asking for a resized
 * copy first and falling back to full size. doWork gets the target path from buildPath and, when
 * that file already exists, writes to a "dummy_" sibling instead. If the item's size is unknown it
 * queries it first, then repeats request 22 with a growing offset until sentSize reaches
 * totalSize. The response listeners share state with the loop through the public fields, and
 * failures end up as ResultCode values in this.result, while success sets savedPath.
 */
package com.fenrovex.eos;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLDownloadResizeImageCommand extends EOSDownloadResizeImageCommand {
    /**
     * Size sent in the object request; 0 means unknown and triggers a property query before the
     * download.
     */
    public long dataSize;
    /**
     * Set from the camera's ActionFailReason when a chunk request fails; a nonzero value is thrown
     * after the loop, so it takes priority over the generic -1 code.
     */
    public int failReason = 0;
    public ImageLinkService.RetObjectData response;
    /**
     * Running count of bytes received over all chunks; it starts at 0 and doWork only adds to it.
     */
    public long sentSize;
    public long totalSize;

    public IMLDownloadResizeImageCommand(EOSCamera eOSCamera, CameraItem cameraItem) {
        super(eOSCamera, cameraItem);
    }

    @Override
    public final void doWork() {
        // Holds the last sendRequest status; the final block treats only 0 as success.
        int result = 0;
        String existingPath = null;
        String dummyPath = null;
        String writePath = null;
        try {
            this.item.setTransferState(3);
            String targetPath = buildPath();
            writePath = targetPath;
            if (new File(targetPath).exists()) {
                // Download into a temporary file next to the existing one
                int lastIndexOf = targetPath.lastIndexOf(47);
                // For example "/sd/dir/12IMG.JPG" becomes "/sd/dir/dummy_12IMG.JPG"; a path with
                // no '/' (char 47) gets "_dummy" appended instead.
                if (lastIndexOf != -1) {
                    int nameStart = lastIndexOf + 1;
                    writePath = targetPath.substring(0, nameStart) + "dummy_" + targetPath.substring(nameStart);
                } else {
                    writePath = targetPath + "_dummy";
                }
                existingPath = targetPath;
                dummyPath = writePath;
            }
            // 1 asks for the resized image; the loop switches it to 0 if the camera rejects that.
            int resizeSize = 1;
            ImageLinkController imageLinkController = ImageLinkController.INSTANCE;
            int format = ((CameraFileItem) this.item).getFormat();
            CameraItem cameraItem = this.item;
            int objectId = cameraItem.objectId;
            this.dataSize = cameraItem.getSize();
            if (this.dataSize == 0) {
                // Size not known yet: query the object property first
                result = imageLinkController.sendRequest(21, new ImageLinkService.RequestObjectProperty(new ImageLinkService.ObjectIDType(objectId, format), 0L), new ImageLinkService.ResponseListener() {
                    @Override
                    public final int onResponse(int status, Object obj) {
                        if (status != 0) {
                            if (status != -1) {
                                if (status == -2 && ImageLinkController.DEBUG.booleanValue()) {
                                    ImageLinkController imageLinkController2 = ImageLinkController.INSTANCE;
                                }
                            } else if (ImageLinkController.DEBUG.booleanValue()) {
                                ImageLinkController imageLinkController3 = ImageLinkController.INSTANCE;
                            }
                        } else if (obj instanceof ImageLinkService.ObjectProperty) {
                            ImageLinkService.ObjectProperty objectProperty = (ImageLinkService.ObjectProperty) obj;
                            IMLDownloadResizeImageCommand.this.dataSize = objectProperty.getDataSize();
                            objectProperty.getApproxDataSize();
                        }
                        return status;
                    }
                }, null);
                // The listener records a size only on status 0; statuses -1 and -2 become
                // SdkExceptions handled by the outer catch.
                SdkException.throwIf(result == -1, new ResultCode(1, 268435473));
                SdkException.throwIf(result == -2, new ResultCode(1, 268435974));
                this.item.setSize(this.dataSize);
            }
            ImageLinkService.RequestObjectInformation requestObjectInformation = new ImageLinkService.RequestObjectInformation(objectId, format, resizeSize, this.dataSize, 0L, 0L);
            FileOutputStream fileOutputStream;
            try {
                // Opening the stream truncates any file at writePath; failure is code 34, which
                // the outer catch maps to 268435973.
                fileOutputStream = new FileOutputStream(writePath);
            } catch (FileNotFoundException e) {
                throw new SdkException(new ResultCode(3, 34));
            }
            try {
                do {
                    result = imageLinkController.sendRequest(22, requestObjectInformation, new ImageLinkService.ResponseListener() {
                        @Override
                        public final int onResponse(int status, Object obj) {
                            if (status != 0) {
                                if (status == -1) {
                                    if (obj instanceof ImageLinkService.ActionFailReason) {
                                        IMLDownloadResizeImageCommand.this.failReason = CameraUtils.toErrorCode((ImageLinkService.ActionFailReason) obj);
                                    }
                                } else if (status == -2 && ImageLinkController.DEBUG.booleanValue()) {
                                    ImageLinkController imageLinkController3 = ImageLinkController.INSTANCE;
                                }
                            } else if (obj instanceof ImageLinkService.RetObjectData) {
                                IMLDownloadResizeImageCommand imlDownloadResizeImageCommand = IMLDownloadResizeImageCommand.this;
                                ImageLinkService.RetObjectData retObjectData = (ImageLinkService.RetObjectData) obj;
                                imlDownloadResizeImageCommand.response = retObjectData;
                                imlDownloadResizeImageCommand.totalSize = retObjectData.getTotalSize();
                                IMLDownloadResizeImageCommand imlDownloadResizeImageCommand2 = IMLDownloadResizeImageCommand.this;
                                // Each chunk adds its send size, which is also the byte count
                                // written from getData below.
                                imlDownloadResizeImageCommand2.sentSize += imlDownloadResizeImageCommand2.response.getSendSize();
                                if (0 < IMLDownloadResizeImageCommand.this.sentSize) {
                                    boolean retry;
                                    do {
                                        retry = false;
                                        try {
                                            // An OutOfMemoryError triggers System.gc() and the
                                            // same chunk is written again, repeating until it
                                            // succeeds; I/O failures leave onResponse as
                                            // SdkExceptions.
                                            fileOutputStream.write(IMLDownloadResizeImageCommand.this.response.getData(), 0, (int) IMLDownloadResizeImageCommand.this.response.getSendSize());
                                            fileOutputStream.flush();
                                        } catch (OutOfMemoryError e) {
                                            // Free memory and try writing the chunk again
                                            System.gc();
                                            retry = true;
                                        } catch (FileNotFoundException e) {
                                            throw new SdkException(new ResultCode(3, 34));
                                        } catch (IOException e) {
                                            throw new SdkException(new ResultCode(1, 268435973));
                                        } catch (SdkException e) {
                                        }
                                    } while (retry);
                                }
                            }
                            return status;
                        }
                    }, new ImageLinkController.SendCallback() {
                        @Override
                        public final int invoke() {
                            // Checked during sending; on abort a status request is sent and its
                            // result returned, otherwise 0.
                            if (IMLDownloadResizeImageCommand.this.shouldAbort()) {
                                return ImageLinkController.INSTANCE.sendStatusRequest();
                            }
                            return 0;
                        }
                    });
                    // The next request continues at the byte count received so far. For example,
                    // with totalSize 300000 and 100000-byte chunks the offsets are 0, 100000 and
                    // 200000, and the loop stops once sentSize is 300000.
                    if (result == 0) {
                        requestObjectInformation.setOffset(this.sentSize);
                    } else if (result == -1 && requestObjectInformation.getResizeSize() == 1) {
                        requestObjectInformation.setResizeSize(0L);
                        this.failReason = 0;
                        result = 0;
                    }
                    if (result != 0) {
                        break;
                    }
                } while (this.totalSize == 0 || this.sentSize < this.totalSize);
                SdkException.throwIf(this.failReason != 0, new ResultCode(1, this.failReason));
                SdkException.throwIf(result == -1, new ResultCode(1, 268435473));
                SdkException.throwIf(result == -2, new ResultCode(1, 268435974));
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
                // Runs after the stream is closed; if an abort was requested it raises 268435974
                // even when every byte arrived.
                if (shouldAbort()) {
                    SdkException.checkResult(268435974);
                }
            }
        } catch (SdkException e) {
            // Setting result to -1 keeps the final block from recording savedPath.
            result = -1;
            this.result = e.error;
            int code = this.result.code;
            // Codes 34 and 40 become 268435973; 268435974 and 268435983 are rebuilt with category
            // 1, and any other code is kept as thrown.
            if (code == 34 || code == 40) {
                this.result = new ResultCode(1, 268435973);
            } else if (code == 268435974) {
                this.result = new ResultCode(1, 268435974);
            } else if (code == 268435983) {
                this.result = new ResultCode(1, 268435983);
            }
        } catch (Exception e) {
            result = -1;
            this.result = ResultCode.ERROR_FAILED;
        } finally {
            // The old file is deleted and the temporary one renamed onto it; if either step fails,
            // savedPath still names writePath, which is then the dummy file.
            if (result == 0) {
                // Replace the existing file with the downloaded temporary one
                savedPath = existingPath != null && dummyPath != null && new File(existingPath).delete() && new File(dummyPath).renameTo(new File(existingPath)) ? existingPath : writePath;
            }
        }
    }

    @Override
    public final String buildPath() {
        // A preset fileName is returned as is, without creating directories or checking its
        // location.
        String str = this.fileName;
        if (str != null) {
            return str;
        }
        if (saveDirectory == null) {
            throw new SdkException(new ResultCode(3, 268435457));
        }
        new File(saveDirectory).mkdirs();
        // The object id is prefixed to the item's name with no separator; objectId 12 with
        // "IMG_0001.JPG" gives saveDirectory + "/12IMG_0001.JPG".
        String path = saveDirectory + "/" + this.item.objectId + this.item.fileName;
        // Rejects item names that would place the file anywhere other than directly inside
        // saveDirectory, such as names containing "../" or a subdirectory.
        if (!isInDirectory(path, saveDirectory)) {
            throw new SdkException(new ResultCode(3, 34));
        }
        return path;
    }

    /**
     * Compares the canonical parent of path with the canonical directory; a path without a parent,
     * or an IOException while resolving, yields false.
     */
    private static boolean isInDirectory(String path, String directory) {
        try {
            File parent = new File(path).getParentFile();
            return parent != null && parent.getCanonicalFile().equals(new File(directory).getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }
}
