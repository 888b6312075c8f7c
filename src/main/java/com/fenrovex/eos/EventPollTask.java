/*
 * Polled task that pumps SDK events and, when the current camera's handle has dropped to 0,
 * publishes a type-3 core event and clears the camera. It then reposts itself every 500 ms while
 * the core stays initialized.
 */
package com.fenrovex.eos;

public final class EventPollTask implements Runnable {
	public final EOSCore core;

	public EventPollTask(EOSCore core) {
		this.core = core;
	}

	@Override
	public final void run() {
		SDK.EdsGetEvent();
		if(this.core.camera != null) {
			if(this.core.camera.cameraHandle == 0) {
				if(this.core.camera.legacyFlag) {
					this.core.setDeviceSleep(true);
				}
				
				CoreEvent data = new CoreEvent(3, this.core.camera);
				EventBus.instance.publish(CoreEvent.EventType.EOS_CORE_EVENT, EOSCore.INSTANCE, data);
					
				this.core.camera = null;
			}
		}
		if(this.core.l_EOSCoreHandler != null) {
			this.core.l_EOSCoreHandler.removeCallbacks(this.core.pollTask);
			if(this.core.initialized) {
				this.core.l_EOSCoreHandler.postDelayed(this.core.pollTask, 500);
			}
		}
	}
}
