package com.fenrovex.eos;

/**
 * Forwards a command's result to target, but only when target is set.
 */
public final class ListenerNotifier implements CommandCallback {
	public final EOSCamera.ErrorCallback target;
	public final ImageLinkCamera session;

	public ListenerNotifier(ImageLinkCamera session) {
		this.session = session;
		this.target = null;
	}

	@Override
	public final void onComplete(CommandCategory theCom) {
		if (this.target != null) {
			EOSCamera.notifyCallback(this.target, theCom.result);
		}
	}
}
