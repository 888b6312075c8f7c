/*
 * Asks the SDK to start transcoding one item. If the SDK returns a non-zero reference, doWork
 * builds transcoded from that reference's directory info and records its parent image ref. A zero
 * reference leaves transcoded null without any error. Failures end up in result.
 */
package com.fenrovex.eos;

import java.util.EnumSet;

class EOSStartTranscodeCommand extends CameraCommand {

    public EOSStartTranscodeCommand(EOSCamera camera, final CameraItem item) {
        super(camera, EnumSet.of(AsyncCommand2.CommandType.CameraCommand, AsyncCommand2.CommandType.StartTranscodeCommand));

        this.item = item;
        this.transcoded = null;
    }

    public CameraItem item;
    public CameraItem transcoded;

    @Override
    public void doWork() {

        // allocate container
        SDK.ObjectContainer outputContainer = new SDK.ObjectContainer();

        try{
            // request
            SdkException.checkResult(SDK.EdsStartTranscode(this.camera.cameraHandle, this.item.dataRef, outputContainer));

            // The same container is reused for each SDK call, so each value is read right after
            // its call.
            long transcodedRef = outputContainer.getLong();
            if (transcodedRef != 0L) {
                // retrieve transcoded image-info and create the item
                try {
                    SdkException.checkResult(SDK.EdsGetDirectoryItemInfo(transcodedRef, outputContainer));
                    SDK.DirectoryItemInfo imageInfo = (SDK.DirectoryItemInfo)outputContainer.get();
                    SdkException.requireNonNull(this.transcoded = new CameraItem(imageInfo));
                    this.transcoded.setDataRef(transcodedRef);
                } catch (Exception e) {
                    // Releases the reference on failure, then rethrows so the outer catch sets
                    // result.
                    SDK.EdsRelease(transcodedRef);
                    throw e;
                }
                SDK.EdsRelease(transcodedRef);

                // get parent ref
                SdkException.checkResult(SDK.EdsGetParent(transcodedRef, outputContainer));
                long imageRef = outputContainer.getLong();
                if (imageRef != 0L) {
                    // The parent ref is stored on the item before the reference obtained from
                    // EdsGetParent is released.
                    this.transcoded.setImageRef(imageRef);
                    SDK.EdsRelease(imageRef);
                }
            }
        }
        catch (SdkException exception){
            this.result = exception.error;
        }
        catch(Exception ex) {
            this.result = ResultCode.ERROR_FAILED;
        }
    }
}
