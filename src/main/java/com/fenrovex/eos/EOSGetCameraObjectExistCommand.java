/*
 * Asks the SDK whether a volume's camera object still exists on the camera. An SDK failure leaves
 * its code in result, and any other exception sets ERROR_FAILED.
 */
package com.fenrovex.eos;

class EOSGetCameraObjectExistCommand
  extends CameraCommand
{
  public final VolumeState cameraObject;
  
  public EOSGetCameraObjectExistCommand(EOSCamera camera, VolumeState object)
  {
    super(camera);
    cameraObject = object;
  }
  
  @Override
  public void doWork()
  {
    SDK.ObjectContainer container = new SDK.ObjectContainer();
    try
    {
      SdkException.checkResult(SDK.EdsGetCameraObjectExist(this.camera.cameraHandle, cameraObject.handle, container));
      Boolean exists = (Boolean)container.get();
      return;
    }
    catch (SdkException e)
    {
      result = e.error;
      return;
    }
    catch (Exception e)
    {
      result = ResultCode.ERROR_FAILED;
    }
  }
}
