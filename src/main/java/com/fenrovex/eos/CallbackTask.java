/*
 * Packages an error callback with its ResultCode as a Runnable, so the result can be posted and
 * delivered later on whichever thread runs it.
 */
package com.fenrovex.eos;

public final class CallbackTask implements Runnable
{
    public final EOSCamera.ErrorCallback callback;
    public final ResultCode argument;

    public CallbackTask(EOSCamera.ErrorCallback callback, ResultCode argument)
    {
        this.callback = callback;
        this.argument = argument;
    }

    @Override
    public final void run()
    {
        this.callback.onResult(this.argument);
    }
}
