/*
 * Sends one GPS record to the camera through ImageLinkController request 33 and turns the outcome
 * into the command's result. The record is built from the command's coded value. The response
 * listener adds reported file counts to responseSum and turns a failure reason into failureCode.
 * The checks after the request read both fields and raise the first error among a failed request,
 * a failure code and a nonzero count.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLAattachGpsTagInfoCommand extends EOSAattachGpsTagInfoCommand
{
    public int responseSum = 0;
    public int failureCode = 0;

    public IMLAattachGpsTagInfoCommand(EOSCamera camera, CodedValue codedValue)
    {
        super(camera, codedValue);
    }

    @Override
    public final void doWork()
    {
        int ret;

        ImageLinkController linkController = ImageLinkController.INSTANCE;

        try
        {
            CodedValue info = this.info;
            int code = info.code;
            String value;
            synchronized (info)
            {
                value = info.value;
            }
            ImageLinkService.GPSInformation gpsInfo = new ImageLinkService.GPSInformation(code, value);
            ret = linkController.sendRequest( 33, new ImageLinkService.GPSInformation[] { gpsInfo }, new ImageLinkService.ResponseListener()
            {
                @Override
                public final int onResponse(int resCode, Object responseObj)
                {
                    if( resCode == 0 )
                    {
                        // On success the response is parsed as a decimal string, so "3" adds 3 to
                        // responseSum.
                        int fileCount = Integer.parseInt( (String) responseObj);
                        IMLAattachGpsTagInfoCommand.this.responseSum += fileCount;
                    }
                    else if( resCode == -1 )
                    {
                        if( responseObj instanceof ImageLinkService.ActionFailReason )
                        {
                            IMLAattachGpsTagInfoCommand.this.failureCode = CameraUtils.toErrorCode((ImageLinkService.ActionFailReason) responseObj);
                        }
                    }
                    return resCode;
                }
            }, null );
            // Checks run in order, so a failed request wins over a stored failure code, and any
            // nonzero count such as 3 ends as 268435711.
            SdkException.throwIf( ret != 0, new ResultCode(1, 268435473) );
            SdkException.throwIf( this.failureCode != 0, new ResultCode(1, this.failureCode) );
            SdkException.throwIf( this.responseSum != 0, new ResultCode(1, 268435711) );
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
