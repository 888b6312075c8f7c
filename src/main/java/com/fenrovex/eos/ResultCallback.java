/*
 * USB connect callback that reads the result code and takes no action.
 */
package com.fenrovex.eos;

public final class ResultCallback implements EOSCamera.ErrorCallback {
    @Override
    public final void onResult(ResultCode resultCode) {
        int code = resultCode.code;
    }
}
