/*
 * Event holding an int type and any payload; EventType is the key EventBus groups listeners by.
 */
package com.fenrovex.eos;

public final class CoreEvent {

	public static enum EventType {
		EOS_CORE_EVENT, EOS_CAMERA_EVENT;
	}

	public CoreEvent(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public int type;
	public Object data;

	public int getType() {
		return this.type;
	}

}
