/*
 * Runnable that publishes core event 1, carrying the current camera list, on the event bus when it
 * runs.
 */
package com.fenrovex.eos;

public final class DeviceAppearedPoster implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        EOSCore instance = EOSCore.INSTANCE;
        CoreEvent event = new CoreEvent(1, instance.getCameraList());
        EventBus.instance.publish(CoreEvent.EventType.EOS_CORE_EVENT, instance, event);
    }
}
