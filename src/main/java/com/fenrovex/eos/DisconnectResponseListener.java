/*
 * Response listener that returns the ImageLink response code unchanged and ignores the response
 * object.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class DisconnectResponseListener implements ImageLinkService.ResponseListener
{
    @Override
    public final int onResponse(int resCode, Object responseObj)
    {
        return resCode;
    }
}
