package com.fenrovex.eos;

/**
 * Only failures are recorded in result; on success the returned flag is not kept.
 */
class EOSGetCameraObjectExistCommand
  extends CameraCommand
{
  public final CameraObject cameraObject;
  
  public EOSGetCameraObjectExistCommand(EOSCamera camera, CameraObject object)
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
      SdkException.checkResult(SDK.EdsGetCameraObjectExist(CameraHandles.cameraRef, cameraObject.handle, container));
      Boolean exists = (Boolean)container.getObject();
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
