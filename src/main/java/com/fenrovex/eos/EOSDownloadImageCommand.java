package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.EnumSet;

/**
 * This command downloads an image to the host operating system.
 */
class EOSDownloadImageCommand extends CameraCommand {

    /**
     * Abort flag, starting FALSE. accepts sets it TRUE and shouldAbort reads it. The resize
     * download passes it to the SDK.
     */
    public SDK.ObjectContainer mObjectContainer;

    public EOSCamera.ProgressListener progressListener;

    public String saveDirectory;
    public String fileName;
    public int [] allowedTypes;
    public boolean filterEnabled;
    public String savedPath;
    public final CameraItem item;

    /**
     * Bound to the main looper, so progress listeners are called on the main thread.
     */
    public final Handler handler2;
    
    /**
     * Constructs an EOSDownloadImageCommand for a specified EOSCamera object.
     *
     * @param camera The EOSCamera object to use for this operation.
     * @param item The CameraItem for which to download to image for.
     */
    public EOSDownloadImageCommand(EOSCamera camera, CameraItem item, EOSCamera.ProgressListener listener , EnumSet<CommandType> types) {

        super(camera,types);

        filterEnabled = false;
        allowedTypes = null;
        saveDirectory = null;
        fileName = null;
        this.item = item;

        progressListener = listener;
        handler2 = new Handler(Looper.getMainLooper()) ;
        mObjectContainer = new SDK.ObjectContainer(Boolean.FALSE);
    }

    /**
     * Constructs an EOSDownloadImageCommand for a specified EOSCamera object.
     *
     * @param camera The EOSCamera object to use for this operation.
     * @param item The CameraItem for which to download to image for.
     */
    public EOSDownloadImageCommand(EOSCamera camera, CameraItem item, EOSCamera.ProgressListener listener) {

        this(camera, item, listener, EnumSet.of(CommandType.CameraCommand, CommandType.DownloadImageCommand));
    }

    /**
     * Constructs an EOSDownloadImageCommand for a specified EOSCamera object.
     *
     * @param camera The EOSCamera object to use for this operation.
     * @param item The CameraItem for which to download to image for.
     */
    public EOSDownloadImageCommand(EOSCamera camera, CameraItem item) {
        this(camera, item, null,EnumSet.of(CommandType.CameraCommand, CommandType.DownloadImageCommand));
    }

    @Override
    public void doWork() {

        Bitmap data = null;

        String path = null;
        FileOutputStream outputStream = null;

        try {

            // set the item's transfer state
            item.setTransferState(3);

            // get the name
            boolean downloadMiniThumbnail = false;

            // Throws SdkException when neither fileName nor saveDirectory is set. The catch below
            // turns that into result.
            path = buildPath();

            // determine whether to use mini thumbnail mode
            if (filterEnabled && item != null && allowedTypes != null) {

                // iterate over the allowed types
                for (int t : allowedTypes) {

                    int modelId;
                    synchronized (item) {
                        modelId = item.modelId;
                    }

                    // check whether there is a match for the model ID
                    if (t == modelId) {
                        downloadMiniThumbnail = true;
                        break;
                    }
                }
            }

            // download the image/thumbnail
            SDK.ObjectContainer rect;
            SDK.ObjectContainer container;
            rect = new SDK.ObjectContainer();
            container = new SDK.ObjectContainer();
            SdkException.checkResult(SDK.DownloadImage(camera.cameraHandle, item.dataRef, path,
                                                       downloadMiniThumbnail,
                                                       rect, container, this));


            // Only the mini thumbnail mode returns pixel data that must be saved.
            if (downloadMiniThumbnail && container.get() != null && rect.get() != null) {

                Rect rectVal = (Rect) rect.get();
                byte[] pi = (byte[]) container.get();
                // An abort that arrives after the download still fails the command before anything
                // is written.
                if (shouldAbort() || rectVal == null || pi == null) {
                    throw new SdkException(ResultCode.ERROR_FAILED);
                }

                // create the image data from the rect and pi
                int width = rectVal.width();
                int height = rectVal.height();
                // The buffer is read as ARGB_8888, four bytes per pixel, so a 160 by 120 rect
                // needs at least 76800 bytes in pi.
                data = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                data.copyPixelsFromBuffer(ByteBuffer.wrap(pi));

                // save the file as jpg.
                path = path.replace(".HIF", ".jpg");
                path = path.replace(".hif", ".jpg");

                // check if the file already exists.  If so delete it.
                File photoFile = new File(path);
                if (photoFile.exists()) {
                    photoFile.delete();
                }

                // save the bitmap to the local file system.
                outputStream = new FileOutputStream(path);
                data.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            }

            // save the file path.
            savedPath = path;

        } catch (SdkException e) {
            // SDK codes 34 and 40 are reported as one shared result. 268435974 keeps its code
            // under category 1, and all others pass through.
            result = e.error;
            int code = result.code;
            if (code == 34 || code == 40) {
                result = new ResultCode(1, 268435973);
            } else if (code == 268435974) {
                result = new ResultCode(1, 268435974);
            }
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        } finally {

            // dispose of the image if required
            if (data != null) {
                // Runs on every path, so the bitmap is recycled and the stream closed even after a
                // failure. Close errors are ignored.
                data.recycle();
            }

            // close the output stream if required
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public final synchronized boolean shouldAbort() {
        // Synchronized with the block in accepts, so a cancel is seen as soon as it is set.
        return (boolean) mObjectContainer.get();
    }

    @Override
    public final boolean accepts(CameraItem item) {
        // accepted unless a different item is given
        boolean result = true;

        // A null item cancels unconditionally, and an equal item cancels too. Only a different
        // item returns false and leaves the command running.
        if (item == null || this.item.equals(item)) {
            synchronized (this) {
                // mark this command as cancelled
                mObjectContainer.set(Boolean.TRUE);

                // update the transfer state of the item
                this.item.setTransferState(this.item.getPrimaryName() != null
                        ? 4
                        : 1);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * fileName wins over saveDirectory. For a directory, it is created if missing and the image
     * ref is prefixed to the name: /d, 5 and IMG.JPG give /d/5IMG.JPG.
     */
    public String buildPath() {
 
    	File file;

        String path;
        if (fileName != null) {
            return fileName;
        }

        if (saveDirectory != null) {
            file = new File(saveDirectory);
            file.mkdirs();

            path = saveDirectory;
            path += "/" + item.getImageRef() + item.fileName;
            return path;
        }

        // Reached only when neither fileName nor saveDirectory is set.
        throw new SdkException(new ResultCode(3, 268435457));
    }

    public  void setProgressListener(EOSCamera.ProgressListener listener) {
        this.progressListener = listener;
    }

    public void progressHandler(final int progress ) {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so a listener replaced before then
                // gets the update.
                EOSCamera.ProgressListener listener = progressListener;
                if ( listener != null) {
                    listener.onProgress(progress);
                }
            }
        });

    }    
}
