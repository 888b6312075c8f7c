/*
 * Sets transcodeSize from the item's approximate size. When both the approximate size and the data
 * size are still 0, it first asks the camera for the object's properties. The sizes from the reply
 * are stored back on the item before transcodeSize is set. A failed request ends with
 * ResultCode(1, 268435473).
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLRequestEstimateTranscodeSizeCommand extends EOSRequestEstimateTranscodeSizeCommand {

    public IMLRequestEstimateTranscodeSizeCommand(EOSCamera camera, CameraItem item) {
        super(camera, item);
    }

    /**
     * Written by the response listener, so the values from the reply are visible once sendRequest
     * returns.
     */
    public long dataSize;
    public long approxSize;

    @Override
    public void doWork() {
        try {
            CameraFileItem mCfi = (CameraFileItem) item;
            // Reads size2 while holding the item's lock.
            synchronized (mCfi) {
                approxSize = mCfi.size2.get();
            }
            dataSize = item.getSize();
            // Both sizes unknown: ask the camera for the object's properties
            if(approxSize == 0 && dataSize == 0) {
                final int format = ((CameraFileItem) item).getFormat();
                ImageLinkService.ObjectIDType objID = new ImageLinkService.ObjectIDType(item.objectId, format);
                ImageLinkService.RequestObjectProperty objProp = new ImageLinkService.RequestObjectProperty(objID, 0L);
                // A nonzero return from sendRequest counts as failure. A reply that is not key 0
                // with an ObjectProperty leaves both sizes at 0, and those zeros are still stored
                // on the item.
                boolean error = ImageLinkController.INSTANCE.sendRequest(21, objProp, new ImageLinkService.ResponseListener() {
                    @Override
                    public final int onResponse(int key, Object object) {
                        if(key == 0 && object instanceof ImageLinkService.ObjectProperty) {
                            ImageLinkService.ObjectProperty _object = (ImageLinkService.ObjectProperty) object;
                            dataSize = _object.getDataSize();
                            approxSize = _object.getApproxDataSize();
                        }
                        return key;
                    }
                }, null) != 0;
                SdkException.throwIf(error, new ResultCode(1, 268435473));

                item.setSize(dataSize);
                ((CameraFileItem) item).setSize2(approxSize);
            }

            // If only dataSize was known (approxSize 0, dataSize 5000), no request is made and
            // transcodeSize becomes 0.
            transcodeSize = approxSize;
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
