/*
 * Ends an ImageLink connection to the camera and refuses with error 268435473 unless the camera is
 * in neutral or object-pull mode. From neutral mode, it first announces a disconnect use case with
 * request 26 and moves the camera to disconnect mode. Request 36 then carries a one-digit flag
 * chosen from the connection id and the camera's mode value.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLDisConnectCameraCommand extends EOSDisConnectCameraCommand
{
    public IMLDisConnectCameraCommand(EOSCamera camera, Integer connectionId)
    {
        super(camera, connectionId);
    }

    @Override
    public final void doWork()
    {
        int ret;

        ImageLinkController linkController = ImageLinkController.INSTANCE;

        try
        {
            SdkException.throwIf
            (
                camera.getUcMode() != EOSCamera.UcMode.EOS_UC_MODE_NEUTRAL &&
                camera.getUcMode() != EOSCamera.UcMode.EOS_UC_MODE_OBJECTPULL,
                new ResultCode(1, 268435473)
            );

            if( camera.getUcMode() == EOSCamera.UcMode.EOS_UC_MODE_NEUTRAL )
            {
                ImageLinkService.UsecaseInformation useCaseInfo = new ImageLinkService.UsecaseInformation( "Disconnect", 1L, 0, 1 );
                {
                    ret = linkController.sendRequest(26, useCaseInfo, null, null);
                    SdkException.throwIf(ret != 0, new ResultCode(1, 268435473));
                }

                camera.onModeChanged(EOSCamera.UcMode.EOS_UC_MODE_DISSCONNECT);
            }

            {
                // Sends "1" when connectionId is 2 or the camera's modeValue is 1, and "0"
                // otherwise. modeValue is cast to Integer through ImageLinkCamera, so any other
                // camera type ends in the generic catch as ERROR_FAILED.
                String strRequestData = ( this.connectionId.intValue() != 2 && ((Integer)((ImageLinkCamera) camera).modeValue.getValue()).intValue() != 1 ) ? String.valueOf(0) : String.valueOf(1);
                ret = linkController.sendRequest(36, strRequestData, new DisconnectResponseListener(), null);
                // Only a camera left in disconnect mode by the neutral path is reset, while an
                // object-pull camera keeps its mode.
                if( ret != 0 && camera.getUcMode() == EOSCamera.UcMode.EOS_UC_MODE_DISSCONNECT )
                {
                    camera.onModeChanged(EOSCamera.UcMode.EOS_UC_MODE_NEUTRAL);
                }
                SdkException.throwIf(ret != 0, new ResultCode(1, ret));
            }

            // Reached only if request 36 succeeded. After a failure there, the disconnect mode set
            // above is reverted to neutral.
            camera.disconnect();
            camera.onModeChanged(EOSCamera.UcMode.EOS_UC_MODE_NEUTRAL);
        }
        catch (SdkException e)
        {
            this.result = e.error;
        }
        catch (Exception e)
        {
            this.result = ResultCode.ERROR_FAILED;
        }
    }

}
