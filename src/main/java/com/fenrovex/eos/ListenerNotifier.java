/*
 * Completion callback that passes a finished command's result to the held error callback, and does
 * nothing when that callback is null.
 */
package com.fenrovex.eos;

public final class ListenerNotifier implements CommandCallback {
	public final EOSCamera.ErrorCallback target;
	public final ImageLinkCamera session;

	public ListenerNotifier(ImageLinkCamera session) {
		this.session = session;
		this.target = null;
	}

	@Override
	public final void onComplete(AsyncCommand2 theCom) {
		if (this.target != null) {
			EOSCamera.final_error_callback(this.target, theCom.result);
		}
	}
}
