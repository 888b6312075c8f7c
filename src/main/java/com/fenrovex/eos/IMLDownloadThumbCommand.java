/*
 * Fetches the thumbnail embedded in one camera object through the ImageLink session, saves it as a
 * JPEG under thumbDir and updates the item's size, model-match flag and lock value. doWork sends
 * an EXIF-header parsing request for item.objectId. The listener for that request checks the
 * reply, passes the header bytes to SDK.IMLGetThumbnail, then crops and re-encodes the image,
 * writes the file and sets outputPath and resultBitmap. A second request reads the object's data
 * sizes into dataSize and approxDataSize, which doWork then copies onto the item. Failures are
 * turned into result codes, and the outer catch remaps some of them.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionArgument;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionIn;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionNameValue;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionReferenceArgument;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ObjectIDType;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ObjectProperty;
import jp.co.fenrovex.android.imagelink.ImageLinkService.RequestObjectProperty;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ResponseListener;

//This is download thumbnail command using IML ImageLink Library APIs(ImageParser)
class IMLDownloadThumbCommand extends EOSDownloadThumbCommand {
    /**
     * Written only by the object-property listener, and only when its result is 0 and the response
     * is an ObjectProperty. Otherwise it keeps 0, and that 0 is what item.setSize receives.
     */
    public long dataSize = 0;
    /**
     * Follows the same rule as dataSize and is copied onto the item through setSize2.
     */
    public long approxDataSize = 0;

    public IMLDownloadThumbCommand(EOSCamera camera, CameraItem item) {
        super(camera, item, false);
    }

    /**
     * Both paths are canonicalised, so ".." segments and links are resolved before comparing. The
     * separator appended to the base stops a sibling such as "/t2/x" from matching base "/t". The
     * length test rejects the directory itself. Example: directory "/t" and path "/t/../x" give
     * "/x", which does not start with "/t/", so the result is false. An IOException from
     * canonicalisation also gives false.
     */
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            String base = new File(directory).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base) && target.length() > base.length();
        } catch (IOException e) {
            return false;
        }
    }

    // The work of the command: execute() runs it and then finish(), which reports to the callback.
    @Override
    public void doWork() {
        try {

            // Abort if requested
            if (shouldAbort()) {
                // This code is rewrapped as ResultCode(1, ...) in the outer catch.
                SdkException.checkResult(268435974);
            }

            // The priority is raised before any request goes out.
            item.setPriority(3);

            // Create ExtensionalActionNameValue
            ExtensionalActionNameValue[] argument_value = new ExtensionalActionNameValue[2];
            // Asks the parser for a list of exactly one object. The reply check below expects
            // ListCount to be 1 to match this.
            argument_value[0] = new ExtensionalActionNameValue("ListNum", Integer.toString(1), 0, 0);
            // The key is built as "ObjIDList-1" and carries this item's object id. The reply's
            // keys are matched by prefix, so "ObjIDList-1" is accepted as ObjIDList.
            argument_value[1] = new ExtensionalActionNameValue("ObjIDList-" + 1, Integer.toString(item.objectId), 0, 0);

            // Create ExtensionalActionReferenceArgument
            ExtensionalActionReferenceArgument extenstionActionReferenceArgument =
                    new ExtensionalActionReferenceArgument(2, argument_value);

            // Create ExtensionalActionIn
            ExtensionalActionIn action = new ExtensionalActionIn("ObjParsingExifHeaderList", 1,
                    extenstionActionReferenceArgument, null);

            // Send the request
            ImageLinkController session = ImageLinkController.INSTANCE;
            // The listener's return value is its status for this request: result on success and -1
            // when the reply or the parsing fails.
            int rc = session.sendRequest(255,
                    action,
                    new ResponseListener() {
                        @Override
                        public final int onResponse(int result, Object objResponse) {
                            // Both values stay empty unless the reply holds the matching keys. If
                            // either is still empty after the scan, the check below rejects the
                            // reply.
                            int parsingExifHeaderDataSizeList = 0;
                            byte[] parsingExifHeaderDataList =  null;
                            try {
                                if (!(objResponse instanceof ExtensionalActionArgument)) {
                                    throw new SdkException(new ResultCode(1, 268437509));
                                }

                                ExtensionalActionArgument  extenctionalActionArgument =
                                        (ExtensionalActionArgument)objResponse;

                                // Get data from ExtensionalActionArgument
                                int argumentTotal = extenctionalActionArgument.getArgumentTotal();
                                ExtensionalActionNameValue[] argumentList =
                                        extenctionalActionArgument.getExtensionalActionNameValueList();
                                int listCount=0;
                                int objIDList=0;
                                // Only the first argumentTotal entries are read. Unknown keys are
                                // skipped, and a repeated key overwrites the earlier value.
                                for(int i=0; i<argumentTotal; i++) {
                                    String nameStr = argumentList[i].getKeyName();
                                    Object valueObj = argumentList[i].getValue();
                                    if (nameStr.startsWith("ListCount")) {
                                        listCount = Integer.parseInt((String)valueObj);
                                    } else if (nameStr.startsWith("ObjIDList")) {
                                        objIDList = Integer.parseInt((String)valueObj);
                                    } else if (nameStr.startsWith("ParsingExifHeaderDataSizeList")) {
                                        parsingExifHeaderDataSizeList = Integer.parseInt((String)valueObj);
                                    } else if (nameStr.startsWith("ParsingExifHeaderDataList")) {
                                        parsingExifHeaderDataList = (byte[])valueObj;
                                    }
                                }

                                // Check data
                                if ((listCount!=1)
                                        || (objIDList==0)
                                        || (parsingExifHeaderDataSizeList==0)
                                        || (parsingExifHeaderDataList==null)) {
                                    throw new SdkException(new ResultCode(1, 268437509));
                                }
                            } catch (SdkException e) {
                                // A malformed reply marks the item with kind 2 and writes no file.
                                item.setKind(2);
                                return -1;
                            }

                            // Parsing EXIF Header
                            SDK.ObjectContainer status = new SDK.ObjectContainer();
                            SDK.ObjectContainer thumbnailData = new SDK.ObjectContainer();
                            SDK.ObjectContainer imageInfo = new SDK.ObjectContainer();
                            SDK.ObjectContainer thumbnailProperty =
                                    new SDK.ObjectContainer();

                            try {
                                // Fills thumbnailData, imageInfo, thumbnailProperty and status. A
                                // failing result goes to the handler below, which copies status
                                // into the item's kind.
                                SdkException.checkResult(SDK.IMLGetThumbnail(parsingExifHeaderDataList, parsingExifHeaderDataSizeList,
                                        camera.modelCode, thumbnailData, imageInfo, thumbnailProperty, status));

                                // Save thumbnail data to temp file
                                // If a file with the same name already exists, it will be overwritten
                                String fName = thumbDir + "/" + item.objectId + item.fileName;
                                // item.fileName is part of the path, so a name that resolves
                                // outside thumbDir is refused before a file is opened. The catch
                                // below then returns -1.
                                if (!isInsideDirectory(thumbDir + "/", fName)) {
                                    throw new SdkException(new ResultCode(3, 34));
                                }
                                byte[] thumbnailArray = (byte[]) thumbnailData.get();
                                // With no thumbnail bytes, no file is written, but the properties
                                // and outputPath are still applied.
                                if(thumbnailArray!=null) {
                                    SDK.ImageInfo info = (SDK.ImageInfo) imageInfo.get();
                                    Bitmap bitmap_origin = null;
                                    ByteArrayOutputStream out = null;
                                    FileOutputStream fos = null;

                                    // Retried after freeing memory as long as it runs out of memory
                                    while (true) {
                                        // Each pass starts with both flags cleared. Only an
                                        // OutOfMemoryError keeps the loop running.
                                        boolean outOfMemory = false;
                                        boolean noBitmap = false;

                                        // Create and save clipped bitmap
                                        try {
                                            Bitmap bitmap_clip;
                                            bitmap_origin = BitmapFactory.decodeByteArray(thumbnailArray,  0,  thumbnailArray.length);
                                            // A null from the decoder is caught by the
                                            // SdkException handler below, which sets noBitmap.
                                            SdkException.requireNonNull(bitmap_origin);
                                            // Clip to the effective area when the decoded bitmap covers it
                                            if ((bitmap_origin.getWidth() >= info.mEffectiveRect.width()) &&
                                                    (bitmap_origin.getHeight() >= info.mEffectiveRect.height())) {
                                                // Cropping happens only when the decoded bitmap is
                                                // at least as large as the effective rect. For
                                                // example, with a 160x106 rect, a 160x120 bitmap is
                                                // cropped and a 120x90 bitmap is kept whole.
                                                int x = info.mEffectiveRect.left;
                                                int y = info.mEffectiveRect.bottom;
                                                int width = info.mEffectiveRect.right - info.mEffectiveRect.left;
                                                int height = info.mEffectiveRect.top - info.mEffectiveRect.bottom;
                                                bitmap_clip = cropBitmap(bitmap_origin,x,y,width,height);
                                                // The full-size bitmap is released as soon as the
                                                // crop exists, which cuts peak memory if a retry is
                                                // needed.
                                                bitmap_origin.recycle();
                                                bitmap_origin = null;
                                            } else {
                                                bitmap_clip = bitmap_origin;
                                            }
                                            // Compress to JPEG File
                                            out = new ByteArrayOutputStream();
                                            fos = new FileOutputStream(fName);
                                            // Quality 100 is used. The bytes go through a buffer
                                            // first, so the same bytes feed both the file and
                                            // resultBitmap.
                                            bitmap_clip.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                            byte[] compressed = out.toByteArray();
                                            bitmap_clip.recycle();
                                            fos.write(compressed);
                                            fos.flush();
                                            // Decoding the written bytes makes resultBitmap match
                                            // the file on disk, crop included.
                                            resultBitmap = BitmapFactory.decodeByteArray(compressed, 0, compressed.length);
                                        } catch(OutOfMemoryError e) {
                                            // Asks for a collection before the loop retries the
                                            // decode.
                                            System.gc();
                                            outOfMemory = true;
                                        } catch (FileNotFoundException e) {
                                            // Failing to open the file is reported as code 34,
                                            // which the outer catch remaps.
                                            throw new SdkException(new ResultCode(3, 34));
                                        } catch (IOException e) {
                                            throw new SdkException(new ResultCode(1, 268435973));
                                        } catch (SdkException e) {
                                            noBitmap = bitmap_origin == null;
                                        } finally {
                                            if (fos != null) {
                                                try {
                                                    fos.close();
                                                } catch (IOException e) {
                                                    // Ignore
                                                }
                                            }
                                            if (out != null) {
                                                try {
                                                    out.close();
                                                } catch (IOException e) {
                                                    // Ignore
                                                }
                                            }
                                        }

                                        if (!outOfMemory) {
                                            // Status is set to 2 before leaving, so the
                                            // SdkException handler below records kind 2 on the
                                            // item.
                                            if (noBitmap) {
                                                status.set(2);
                                                SdkException.requireNonNull(null);
                                            }
                                            break;
                                        }
                                    }
                                }

                                // Apply thumbnail properties to the item
                                item.applyThumbnailProperties(thumbnailProperty.get());

                                // The flag is first set to true and is cleared only when the model
                                // ids match below. It is written under the item's monitor.
                                synchronized (item) {
                                    item.otherCamera = true;
                                }
                                SDK.ThumbnailImagePropertyEx property =
                                        (SDK.ThumbnailImagePropertyEx) thumbnailProperty.get();
                                if(property!=null) {
                                    int thumbnailModelId = property.mExifModelID;
                                    int cameraModelId = camera.modelCode;
                                    // Model id 54001664 is also accepted as the own model of camera 54042624
                                    if ((thumbnailModelId == cameraModelId)
                                            || ((thumbnailModelId==54001664) && (cameraModelId==54042624))) {
                                        synchronized (item) {
                                            item.otherCamera = false;
                                        }
                                    }
                                }

                                // outputPath is set only on the success path, after the file has
                                // been written.
                                outputPath = fName;
                                return result;

                            } catch (SdkException e) {
                                // Report the status returned by the parser
                                try {
                                    // When the parser left no status, the item's kind is not
                                    // changed, but -1 is still returned.
                                    if(status.get()!=null) {
                                        item.setKind(status.getInt());
                                    }
                                    return -1;
                                } catch (SdkException e2) {
                                    item.setKind(2);
                                    return -1;
                                }
                            } catch (Exception e) {
                                return result;
                            }
                        }
                    }, null);

            // A non-zero send result becomes ResultCode(1, rc).
            SdkException.throwIf(0 != rc, new ResultCode(1, rc));

            // Request the data sizes of the object
            ObjectIDType objectIDType = new ObjectIDType(item.objectId, ((CameraFileItem)item).getFormat());

            // Send the request
            session.sendRequest(21,
                    new RequestObjectProperty(objectIDType,0),
                    new ResponseListener() {
                        @Override
                        public final int onResponse(int result, Object objResponse) {
                            if ((result == 0) && (objResponse instanceof ObjectProperty)) {
                                ObjectProperty objProperty = (ObjectProperty) objResponse;
                                dataSize = objProperty.getDataSize();
                                approxDataSize = objProperty.getApproxDataSize();
                            }
                            return result;
                        }
                    }, null);

            // Update property
            item.setSize(dataSize);
            ((CameraFileItem)item).setSize2(approxDataSize);

            // The lock value is reset only when no exception has been thrown before this point.
            item.setLocked(0);

        } catch (SdkException ex) {
            result = ex.error;
            // The abort code from the top of doWork is always reported with category 1, whatever
            // category it arrived with.
            if (result.code == 268435974) {
                result = new ResultCode(1, 268435974);
            } else if ((result.code == 34)||
                    (result.code == 40)) {
                // File-open failure (34) and code 40 are reported as the same code that write
                // failures use.
                result = new ResultCode(1, 268435973);
            }
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
