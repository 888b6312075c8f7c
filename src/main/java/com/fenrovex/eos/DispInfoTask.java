/*
 * A camera command that reads the display info for one property through SDK.EdsGetDispInfoData. It
 * stores the decoded state, kind and value in volatile fields that other threads can read. An SDK
 * failure becomes the command's result instead of propagating.
 */
package com.fenrovex.eos;

public final class DispInfoTask
        extends CameraCommand
{
    public volatile int dispValue;
    public volatile int kind;
    public volatile int propertyId;
    public volatile int state;

    public DispInfoTask(EOSCamera camera, int propertyId)
    {
        super(camera);
        this.propertyId = propertyId;
        // -1 marks a field the last read did not fill.
        this.state = -1;
        this.kind = -1;
        this.dispValue = -1;
    }

    @Override
    public final void doWork()
    {
        int propertyId = this.propertyId;
        ResultCode result = ResultCode.NO_ERROR;
        try
        {
            SDK.ObjectContainer container = new SDK.ObjectContainer();
            // checkResult throws SdkException on a nonzero SDK code; the catch below stores that
            // exception's ResultCode as the result.
            SdkException.checkResult(SDK.EdsGetDispInfoData(camera.cameraHandle, propertyId, container));
            SDK.DispInfo info = (SDK.DispInfo)container.get();
            if (info != null) {
                // Type 0 carries only a state. Property 0 stores it as state, property 8 stores it
                // as dispValue with kind 0, and any other property leaves the fields alone. Type 1
                // carries both kind and value.
                if (info.mType == 0)
                {
                    if (propertyId == 0) {
                        this.state = info.mState;
                    } else if (propertyId == 8) {
                        this.kind = 0;
                        this.dispValue = info.mState;
                    }
                }
                else if (info.mType == 1)
                {
                    this.kind = info.mKind;
                    this.dispValue = info.mValue;
                }
            }
        }
        catch (SdkException e)
        {
            result = e.error;
        }
        catch (Exception e)
        {
            // Any other exception, including a failed cast of the container's object, is reported
            // as ERROR_FAILED.
            result = ResultCode.ERROR_FAILED;
        }
        this.result = result;
    }

    @Override
    public final void execute()
    {
        // Resets the result before the work, so an error from an earlier run is not reported
        // again.
        this.result = ResultCode.NO_ERROR;
        doWork();
        finish(!isActive());
    }
}
