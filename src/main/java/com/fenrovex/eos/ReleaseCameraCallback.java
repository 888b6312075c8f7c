/*
 * When a release command completes, clears the session's pending push values and wakes the threads
 * waiting on its write, transfer and object conditions, setting transferReady and objectBusy under
 * the matching lock first. It then reports the result to any listener and, in stop mode 2, resets
 * the controller session and disconnects.
 */
package com.fenrovex.eos;

public final class ReleaseCameraCallback implements CommandCallback {
	public final EOSCamera.ErrorCallback listener;
	public final ImageLinkCamera session;
	public final int stopMode;

	public ReleaseCameraCallback(ImageLinkCamera session) {
		this.session = session;
		this.listener = null;
		this.stopMode = 2;
	}

	@Override
	public final void onComplete(AsyncCommand2 theCom) {
		this.session.pushValues.clear();

		this.session.writeLock.lock();
		try {
			this.session.writeSignal.signal();
		} finally {
			this.session.writeLock.unlock();
		}
		this.session.transferLock.lock();
		try {
			this.session.transferReady = true;
			this.session.transferSignal.signal();
		} finally {
			this.session.transferLock.unlock();
		}
		this.session.objectLock.lock();
		try {
			this.session.objectBusy = true;
			this.session.objectSignal.signal();
		} finally {
			this.session.objectLock.unlock();
		}

		if (this.listener != null) {
			EOSCamera.final_error_callback(this.listener, theCom.result);
		}
		if (this.stopMode == 2) {
			ImageLinkController.INSTANCE.resetSession();
			this.session.disconnect();
		}
	}
}
