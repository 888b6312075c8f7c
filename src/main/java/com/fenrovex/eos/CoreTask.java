/*
 * A Runnable that calls EOSCore.retryDisconnect with the stored core and value, so the retry can
 * be scheduled.
 */
package com.fenrovex.eos;

public final class CoreTask implements Runnable
{
    public final EOSCore core;
    public final long value;

    public CoreTask(EOSCore core, long value)
    {
        this.core = core;
        this.value = value;
    }

    @Override
    public final void run()
    {
        EOSCore.retryDisconnect(this.core, this.value);
    }
}
