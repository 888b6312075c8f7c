package com.fenrovex.eos;

public final class EventPollTask implements Runnable {
	public final EOSCore core;

	public EventPollTask(EOSCore core) {
		this.core = core;
	}

	/**
	 * Each run polls SDK events. A camera whose handle has dropped to 0 is published as event type
	 * 3 and then cleared from core.
	 */
	@Override
	public final void run() {
		SDK.EdsGetEvent();
		if(this.core.camera != null) {
			if(this.core.camera.cameraHandle == 0) {
				if(this.core.camera.legacyFlag) {
					this.core.setDeviceSleep(true);
				}
				
				EventData data = new EventData(3, this.core.camera);
				EventDispatcher.instance.publish(EventData.EventType.EOS_CORE_EVENT, EOSCore.INSTANCE, data);
					
				this.core.camera = null;
			}
		}
		if(this.core.handler != null) {
			// Pending copies are removed before re-posting, so only one poll is queued. Polling
			// repeats every 500 ms only while core is initialized.
			this.core.handler.removeCallbacks(this.core.pollTask);
			if(this.core.initialized) {
				this.core.handler.postDelayed(this.core.pollTask, 500);
			}
		}
	}
}
