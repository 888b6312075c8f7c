package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * <p>Used by IML camera to determine if objects exist on the camera.
 * The command works by requesting the object ID list of the camera.
 */
class IMLGetCameraObjectExistCommand extends EOSGetCameraObjectExistCommand {

    public IMLGetCameraObjectExistCommand(EOSCamera cameraIn, VolumeState objectIn) {
        super(cameraIn, objectIn);
    }

    @Override
    public final void execute() {

        try {
            // Existence is reported only through error. A non-zero send result becomes
            // ResultCode(1, rc), and any other exception becomes ERROR_FAILED.
            int rc = ImageLinkController.INSTANCE.sendRequest(
                    19,
                    new ImageLinkService.RequestObjectID(1L, 1L, 255L),
                    new ImageLinkService.ResponseListener() {
                        @Override
                        public final int onResponse(int result, Object objResponse) {
                            if (result == 0){
                                ((ImageLinkService.RetObjectIDList)objResponse).getTotalNumber();
                            }
                            return result;
                        }
                }, null);

            SdkException.throwIf(0 != rc, new ResultCode(1, rc));

        } catch (SdkException ex) {
            result = ex.error;
        }
        catch(Exception e) {
            result = ResultCode.ERROR_FAILED;
        }
    }
}
