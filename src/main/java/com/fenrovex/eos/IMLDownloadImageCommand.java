/*
 * Downloads one camera object to a local file through ImageLinkController. When the item's size is
 * unknown, request 21 first reads it from the object's properties. Request 22 is then repeated
 * with an advancing offset, and its listener appends each received chunk to the open file while
 * updating bytesWritten, totalSize and objStatus. The loop stops on a failed request or once
 * bytesWritten reaches a nonzero totalSize. Progress percentages go to the listener through
 * handler, abort is checked before, during and after the transfer, and the catch maps path and
 * file errors to one transfer error.
 */
package com.fenrovex.eos;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLDownloadImageCommand extends EOSDownloadImageCommand
{
    /**
     * Last chunk reported by request 22; the listener reads its send size and data.
     */
    public ImageLinkService.RetObjectData objectData;
    /**
     * Object size reported with each chunk; while it is 0, only a failed request ends the download
     * loop.
     */
    public long totalSize;
    /**
     * Object status from the last chunk; progress is posted only while it is 0.
     */
    public long objStatus;
    /**
     * Running total of send sizes, used as the next request's offset and for the percentage.
     */
    public long bytesWritten;
    /**
     * Failure code taken from a failure reason; a nonzero value after the loop becomes the
     * command's error.
     */
    public int errorCode = 0;
    /**
     * Size taken from the item, or from the property request when the item reports 0; passed on to
     * request 22.
     */
    public long fileSize;

    public IMLDownloadImageCommand(EOSCamera camera, CameraItem item)
    {
        super(camera, item);
    }

    @Override
    public void doWork()
    {
        int ret;

        try
        {
            if (this.shouldAbort())
            {
                SdkException.checkResult(268435974);
            }

            // Transfer state 3 is set before the path is built, so a path error still leaves the
            // item in that state.
            this.item.setTransferState(3);
            String filepath = this.buildPath();
            CameraFileItem fileItem = (CameraFileItem)this.item;
            int format = fileItem.getFormat();
            int objectId = this.item.objectId;

            ImageLinkController linkController = ImageLinkController.INSTANCE;

            this.fileSize = this.item.getSize();
            // A size of 0 means unknown: request 21 asks for the object's properties, the listener
            // stores their data size, and that size is written back to the item.
            if (this.fileSize == 0)
            {
                ImageLinkService.ObjectIDType objectIdType = new ImageLinkService.ObjectIDType(objectId, format);
                ImageLinkService.ResponseListener tResponseListener = new ImageLinkService.ResponseListener()
                {
                    @Override
                    public int onResponse(int resCode, Object responseObj)
                    {
                        if (resCode == 0)
                        {
                            if (responseObj instanceof ImageLinkService.ObjectProperty)
                            {
                                ImageLinkService.ObjectProperty objProperty = (ImageLinkService.ObjectProperty) responseObj;
                                /* Set Object Size */
                                IMLDownloadImageCommand.this.fileSize = objProperty.getDataSize();
                                objProperty.getApproxDataSize();
                            }
                        }
                        else if (resCode == -1)
                        {
                            if (ImageLinkController.DEBUG)
                            {
                            }
                        }
                        else if (resCode == -2)
                        {
                            if (ImageLinkController.DEBUG)
                            {
                            }
                        }

                        return resCode;
                    }
                };
                ret = linkController.sendRequest
                (
                    21,
                    new ImageLinkService.RequestObjectProperty(objectIdType, 0L ),
                    tResponseListener,
                    null
                );
                // Only -1 and -2 become errors here; any other nonzero result falls through with
                // fileSize unchanged.
                SdkException.throwIf(ret == -1, new ResultCode(1, 268435473));
                SdkException.throwIf(ret == -2, new ResultCode(1, 268435974));

                this.item.setSize(this.fileSize);
            }

            ImageLinkService.RequestObjectInformation objectInfo = new ImageLinkService.RequestObjectInformation(objectId, format, 0, this.fileSize, 0L, 0L);

            // Opened once before the loop and closed in the finally, so every chunk is written to
            // the same stream; a file that cannot be created fails with (3, 34), which the catch
            // maps to 268435973.
            FileOutputStream fileOutputStream;
            try
            {
                fileOutputStream = new FileOutputStream(filepath);
            }
            catch (FileNotFoundException e)
            {
                throw new SdkException(new ResultCode(3, 34));
            }
            try
            {
                do
                {
                    ret = linkController.sendRequest
                    (
                        22,
                        objectInfo,
                        new ImageLinkService.ResponseListener()
                        {
                            @Override
                            public int onResponse(int resCode, Object responseObj)
                            {
                                if (resCode == 0)
                                {
                                    if (responseObj instanceof ImageLinkService.RetObjectData)
                                    {
                                        IMLDownloadImageCommand.this.objectData = (ImageLinkService.RetObjectData) responseObj;

                                        /* Get Object Status */
                                        IMLDownloadImageCommand.this.objStatus = objectData.getObjStatus();

                                        /* Get Object Total Size */
                                        IMLDownloadImageCommand.this.totalSize = IMLDownloadImageCommand.this.objectData.getTotalSize();

                                        /* Get Object Sending Size */
                                        long offset = IMLDownloadImageCommand.this.objectData.getSendSize();
                                        IMLDownloadImageCommand.this.bytesWritten = IMLDownloadImageCommand.this.bytesWritten + offset;

                                        /* Get Object Progress */
                                        IMLDownloadImageCommand.this.objectData.getProgress();

                                        /* Write Object Data to File */
                                        boolean memoryException;
                                        // Nothing is written until some data has arrived, so a
                                        // first chunk with send size 0 is skipped.
                                        if (IMLDownloadImageCommand.this.bytesWritten > 0)
                                        {
                                            // An OutOfMemoryError triggers a garbage collection
                                            // and retries the same write until it succeeds; IO
                                            // failures are raised as SdkException from inside the
                                            // listener.
                                            do
                                            {
                                                memoryException = false;
                                                try
                                                {
                                                    fileOutputStream.write(IMLDownloadImageCommand.this.objectData.getData(),0, (int) IMLDownloadImageCommand.this.objectData.getSendSize());
                                                    fileOutputStream.flush();
                                                }
                                                catch (OutOfMemoryError tError)
                                                {
                                                    System.gc();
                                                    memoryException = true;
                                                }
                                                catch (FileNotFoundException e)
                                                {
                                                    throw new SdkException(new ResultCode(3, 34));
                                                }
                                                catch (IOException e)
                                                {
                                                    throw new SdkException(new ResultCode(1, 268435973));
                                                }
                                                catch (SdkException e)
                                                {
                                                }
                                            }
                                            while (memoryException);
                                        }
                                    }
                                }
                                else if (resCode == -1)
                                {
                                    if (ImageLinkController.DEBUG)
                                    {
                                    }

                                    if (responseObj instanceof ImageLinkService.ActionFailReason)
                                    {
                                        IMLDownloadImageCommand.this.errorCode = CameraUtils.toErrorCode((ImageLinkService.ActionFailReason) responseObj);
                                    }
                                }
                                else if (resCode == -2)
                                {
                                    if (ImageLinkController.DEBUG)
                                    {
                                    }
                                }

                                return resCode;
                            } // onResponse()
                        },
                        new ImageLinkController.SendCallback()
                        {
                            @Override
                            public int invoke()
                            {
                                // While the transfer runs, an abort makes the callback send a
                                // status request and return that request's result; otherwise it
                                // returns 0.
                                return (IMLDownloadImageCommand.this.shouldAbort()) ? ImageLinkController.INSTANCE.sendStatusRequest() : 0;
                            }
                        }
                    );

                    if (ret == 0)
                    {
                        // The next request resumes after the bytes already written, for example at
                        // offset 1048576 after two 524288-byte chunks.
                        objectInfo.setOffset(this.bytesWritten);

                        /* Progress Update UI */
                        if (this.objStatus == 0L)
                        {
                            // Computed in float, so 1500000 of 6000000 bytes gives 25; the value
                            // is captured for the posted runnable.
                            final int percent = (int)(this.bytesWritten * 100.0F / this.totalSize);

                            handler.post( new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The listener is read when the runnable runs, so one set or
                                    // cleared in between takes effect.
                                    EOSCamera.ProgressListener listener = progressListener;
                                    if( listener != null )
                                    {
                                        listener.onProgress( percent );
                                    }
                                }
                            } );
                        }

                    }

                    if (ret != 0) {
                        break;
                    }

                } while (bytesWritten < this.totalSize || this.totalSize==0);

                // A stored failure code is checked first, then -1, and then -2, which ends with
                // the same code used when shouldAbort is true.
                SdkException.throwIf(this.errorCode != 0, new ResultCode(1, this.errorCode));
                SdkException.throwIf(ret == -1, new ResultCode(1, 268435473));
                SdkException.throwIf(ret == -2, new ResultCode(1, 268435974));
            }
            finally
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (IOException e)
                {
                }
            }

            // An abort noticed here still fails the command after the file has been written, and
            // savedPath stays unset.
            if (this.shouldAbort())
            {
                SdkException.checkResult(268435974);
            }

            this.savedPath = filepath;
        }
        catch (SdkException e)
        {
            // Codes 34 and 40 become (1, 268435973), and 268435974 is rebuilt as (1, 268435974);
            // other codes are kept as raised.
            this.result = e.error;
            int code = this.result.code;
            if (code == 34 || code == 40)
            {
                this.result = new ResultCode(1, 268435973);
            }
            else if (code == 268435974)
            {
                this.result = new ResultCode(1, 268435974);
            }
        }
        catch (Exception e)
        {
            this.result = ResultCode.ERROR_FAILED;
        }
    }

    /**
     * An explicit fileName is returned as given. Otherwise the save directory is created, and the
     * path is the directory, a slash, the object id and the item's file name: "/sd/dl", 42 and
     * "IMG_1.JPG" give "/sd/dl/42IMG_1.JPG". The canonical path must lie under the directory, so a
     * file name of "/../../x" resolves to "/sd/x" and fails with (3, 34), as does a
     * canonicalization error; with no directory and no name set it fails with (3, 268435457).
     */
    @Override
    public final String buildPath()
    {
        if (this.fileName != null)
        {
            return this.fileName;
        }
        else if (this.saveDirectory != null)
        {
            File saveDirFile = new File(this.saveDirectory);
            saveDirFile.mkdirs();
            String path = this.saveDirectory + "/" + this.item.objectId + this.item.fileName;
            boolean inside;
            try
            {
                File baseDir = new File(this.saveDirectory + "/").getCanonicalFile();
                File target = new File(path).getCanonicalFile();
                inside = isWithin(baseDir, target);
            }
            catch (IOException e)
            {
                inside = false;
            }
            if (!inside)
            {
                throw new SdkException(new ResultCode(3, 34));
            }
            return path;
        }
        else
        {
            throw new SdkException(new ResultCode(3, 268435457));
        }
    }

    /**
     * True when any ancestor of target equals baseDir, while a target equal to baseDir itself
     * gives false; buildPath passes both as canonical files so that the comparison holds.
     */
    private static boolean isWithin(File baseDir, File target)
    {
        for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile())
        {
            if (parent.equals(baseDir))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the listener that each posted progress runnable reads when it runs.
     */
    @Override
    public final void setProgressListener(EOSCamera.ProgressListener listener)
    {
        this.progressListener = listener;
    }

}
