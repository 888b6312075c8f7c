/*
 * Asks the SDK for the estimated transcode size of one item by its dataRef. On success
 * transcodeSize holds the value; on failure it stays null and result holds the error code.
 */
package com.fenrovex.eos;

class EOSRequestEstimateTranscodeSizeCommand extends CameraCommand {
    
    public EOSRequestEstimateTranscodeSizeCommand(EOSCamera camera, CameraItem item) {
        super(camera);
        
        this.item = item;
        this.transcodeSize = null;
    }
    
/////////////////////////////////////////////////////////////////////
    public final CameraItem item;
    public Long transcodeSize;
/////////////////////////////////////////////////////////////////////
    
    @Override
    public void doWork() {
        
        // allocate container
        SDK.ObjectContainer outputContainer = new SDK.ObjectContainer();
        
        try{
            // request
            SdkException.checkResult(SDK.EdsGetEstimateTranscodeSize(camera.cameraHandle, this.item.dataRef, outputContainer));
            
            // retrieve estimate size
            this.transcodeSize = (Long)outputContainer.get();
        }
        catch (SdkException exception){
            this.result = exception.error;
        }
        catch(Exception ex) {
            this.result = ResultCode.ERROR_FAILED;
        }
    }
    
/////////////////////////////////////////////////////////////////////
}
