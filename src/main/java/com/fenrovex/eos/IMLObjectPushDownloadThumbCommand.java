/*
 * Fetches the thumbnail that the camera pushes for one item and turns it into a cropped JPEG file
 * in the thumbnail directory. doWork polls the camera's pushValues map until a file path appears
 * under the item's key. For media type 3 it then chains readFile, getThumbnailInfo and
 * compressThumbnail to get the thumbnail properties and the cropped JPEG. It writes that JPEG out
 * and decodes it into resultBitmap. At the end of doWork it removes the consumed map entry and
 * deletes the pushed source file.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class IMLObjectPushDownloadThumbCommand extends IMLDownloadThumbCommand {

    public IMLObjectPushDownloadThumbCommand(EOSCamera camera, CameraItem item) {
        super(camera, item);
    }
    
    /**
     * Reads the whole file into memory in 1024-byte chunks. If opening or reading throws an
     * IOException it returns null; an empty file gives a zero-length array, because the first read
     * returns -1.
     */
    public static byte[] readFile(String path) {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        byte[] buffer = null;
        try {
            byte[] tempBuffer = new byte[1024];
            int len;
            fis = new FileInputStream(path);
            baos = new ByteArrayOutputStream();
            while ((len = fis.read(tempBuffer)) >= 0) {
                baos.write(tempBuffer, 0, len);
            }
            buffer = baos.toByteArray();
        } catch (IOException e) {
            // Ignore
        } finally {
            try {
                if (fis != null) fis.close();
                if (baos != null) baos.close();
            } catch (IOException e) {}
        }
        return buffer;
    }
    
    /**
     * Passes a property container to the SDK and returns its content only when the call returns 0;
     * any other code gives null.
     */
    public static SDK.ThumbnailImagePropertyEx getThumbnailInfo(final byte[] file) {
        final SDK.ObjectContainer jpegContainer = new SDK.ObjectContainer();
        final SDK.ObjectContainer infoContainer = new SDK.ObjectContainer();
        final SDK.ObjectContainer thumbnailPropertyContainer = new SDK.ObjectContainer();
        final int result = SDK.IMLGetThumbnail(file, file.length, 0, jpegContainer, infoContainer, thumbnailPropertyContainer, null);
        if (result == 0) {
            return (SDK.ThumbnailImagePropertyEx) thumbnailPropertyContainer.get();
        }
        return null;
    }

    /**
     * Extracts the embedded JPEG and its ImageInfo, decodes the JPEG, crops it to the effective
     * rectangle and re-encodes it at quality 100. The result is null when the SDK call fails, when
     * no JPEG comes back, or when decoding yields no bitmap, because the SdkException from
     * requireNonNull is swallowed and ends the loop.
     */
    public static byte[] compressThumbnail(final byte[] file) {
        byte[] result = null;
        final SDK.ObjectContainer jpegContainer = new SDK.ObjectContainer();
        final SDK.ObjectContainer infoContainer = new SDK.ObjectContainer();
        final int code = SDK.IMLGetThumbnail(file, file.length, 0, jpegContainer, infoContainer, null, null);
        if (code == 0) {
            byte[] jpeg = (byte[]) jpegContainer.get();
            if (jpeg != null) {
                SDK.ImageInfo imageInfo = (SDK.ImageInfo) infoContainer.get();
                boolean isOom;
                ByteArrayOutputStream baos = null;
                // Retries after a garbage collection whenever decoding or compressing runs out of memory
                do {
                    isOom = false;
                    try {
                        Bitmap original = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                        SdkException.requireNonNull(original);
                        // The code uses bottom as the first row and top minus bottom as the
                        // height. For example, left 0, right 160, bottom 0 and top 120 crop a
                        // 160x120 area starting at (0, 0).
                        int x = imageInfo.mEffectiveRect.left;
                        int y = imageInfo.mEffectiveRect.bottom;
                        int width = imageInfo.mEffectiveRect.right - imageInfo.mEffectiveRect.left;
                        int height = imageInfo.mEffectiveRect.top - imageInfo.mEffectiveRect.bottom;
                        Bitmap cropped = EOSDownloadThumbCommand.cropBitmap(original, x, y, width, height);
                        // Releases the decoded full image's pixels before encoding, so only the
                        // cropped bitmap is held during compression.
                        original.recycle();

                        baos = new ByteArrayOutputStream();
                        cropped.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        result = baos.toByteArray();
                        cropped.recycle();
                    } catch (OutOfMemoryError err) {
                        isOom = true;
                        System.gc();
                    } catch (SdkException e) {}
                    finally {
                        try {
                            if (baos != null) baos.close();
                        } catch (IOException e) {}
                    }
                } while (isOom);
            }
        }
        return result;
    }

    /**
     * Builds the map key from the object id: id 42 gives "Key_Thumb_42". It checks every 500 ms
     * and gives up with ResultCode(1, 268435973) when the camera's writeState reports a write
     * error. That early return skips the map and file cleanup at the end.
     */
    @Override
    public final void doWork() {
        String img = null;
        String thumb = null;
        try {
            img = String.format("Key_Thumb_%d", item.objectId);
            // Waits until the camera has pushed the thumbnail file for this object
            while (true) {
                thumb = (String) ((ImageLinkCamera) camera).pushValues.get(img);
                if (thumb != null) {
                    break;
                }
                try { Thread.sleep(500); } catch(Exception e) {}
                if(((ImageLinkCamera) camera).writeState.equals(ImageLinkCamera.stateWriteError)) {
                    result =  new ResultCode(1, 268435973);
                    return;
                }
            }
        } catch (SdkException e) {
        }
        // The output keeps the pushed file's name but moves it under thumbDir: "/x/IMG_1.JPG"
        // becomes thumbDir + "/IMG_1.JPG". label2 is set before any conversion, so it holds this
        // path even when conversion is skipped or fails.
        File mPathName = new File(EOSDownloadThumbCommand.thumbDir + "/" + new File(thumb).getName());
        ((CameraFileItem) item).label2 = mPathName.getPath();

        // Only media type 3 is converted; other items go straight to cleanup.
        if (item.mediaType == 3) {
            FileOutputStream fos = null;
            try {
                // When checkResult raises an SdkException with this abort code, the catch below
                // turns it into ResultCode(1, 268435974).
                if (shouldAbort()) {
                    SdkException.checkResult(268435974);
                }
                item.setPriority(3);
                byte[] file = readFile(thumb);
                if (file != null) {
                    SDK.ThumbnailImagePropertyEx ex = getThumbnailInfo(file);
                    // ex is null when the SDK call failed, and it is passed on unchanged.
                    item.applyThumbnailProperties(ex);
                    byte[] compressedThumbnail = compressThumbnail(file);
                    if (compressedThumbnail != null) {
                        fos = new FileOutputStream(mPathName.getPath());
                        fos.write(compressedThumbnail, 0, compressedThumbnail.length);
                        fos.flush();
                        // outputPath and resultBitmap are set only after the file has been
                        // written, so a failed write leaves both unset.
                        resultBitmap = BitmapFactory.decodeByteArray(compressedThumbnail, 0, compressedThumbnail.length);
                        outputPath = mPathName.getPath();
                    }
                }
            } catch (SdkException sdke) {
                // Codes 34 and 40 are reported with the same code as a camera write error; any
                // other SDK code is kept as it is.
                result = sdke.error;
                if(result.code == 268435974) {
                    result = new ResultCode(1, 268435974);
                } else if(result.code == 34 || result.code == 40) {
                    result = new ResultCode(1, 268435973);
                }
            } catch (Exception e) {
                result = ResultCode.ERROR_FAILED;
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {}
            }
        }
        // The two-argument remove deletes the entry only while it still maps to this path, so a
        // newer value pushed under the same key is kept.
        if(img != null && thumb != null) {
            ((ImageLinkCamera) camera).pushValues.remove(img, thumb);
        }
        // Removes the camera-pushed source file; the converted copy in thumbDir stays.
        if(thumb != null) {
            File thumbFile = new File(thumb);
            if (thumbFile.exists()) {
                thumbFile.delete();
            }
        }
    }
}
