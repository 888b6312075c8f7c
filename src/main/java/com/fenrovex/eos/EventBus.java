/*
 * Process-wide listener registry keyed by EventType: subscribe and unsubscribe work on the static
 * instance, and publish hands an event to a snapshot of that type's listeners. While EOSCore
 * reports its sub thread running, delivery happens only on the main thread, and calls from other
 * threads repost themselves there. Otherwise listeners run on the caller's thread.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumMap;
import java.util.HashSet;

public final class EventBus {
	/**
	 * A type gets its set on its first subscribe; unsubscribe leaves emptied sets in the map.
	 */
	public EnumMap<CoreEvent.EventType, HashSet<EosEventListener>> listeners;

	public static EventBus instance = new EventBus();
	public static final EventBus INSTANCE = instance;

	public EventBus() {
		this.listeners = new EnumMap<CoreEvent.EventType, HashSet<EosEventListener>>(CoreEvent.EventType.class);
	}

	public static void subscribe(CoreEvent.EventType type, EosEventListener listener) {
		HashSet<EosEventListener> listenersForType = instance.listeners.get(type);
		if (listenersForType != null) {
			if (!listenersForType.contains(listener)) {
				listenersForType.add(listener);
			}
		} else {
			listenersForType = new HashSet<EosEventListener>();
			listenersForType.add(listener);
			instance.listeners.put(type, listenersForType);
		}
	}

	public final void publish(final CoreEvent.EventType type, final Object source, final CoreEvent data) {
		EOSCore.INSTANCE.getClass();
		if (EOSCore.isSubThreadRunning()) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				HashSet<EosEventListener> listenersForType = this.listeners.get(type);
				if (listenersForType != null) {
					@SuppressWarnings("unchecked")
					final HashSet<EosEventListener> clone = (HashSet<EosEventListener>) listenersForType.clone();
					for (EosEventListener target : clone) {
						target.onEvent(type, source, data);
					}
				}
			} else {
				Handler handler = new Handler(Looper.getMainLooper());
				Runnable task = new Runnable() {

					public final void run() {
						// Runs on the main looper, so this call passes the looper check and
						// delivers directly.
						EventBus.this.publish(type, source, data);
					}

				};
				handler.post(task);
			}
		} else {
			HashSet<EosEventListener> listenersForType = this.listeners.get(type);
			if (listenersForType != null) {
				@SuppressWarnings("unchecked")
				final HashSet<EosEventListener> clone = (HashSet<EosEventListener>) listenersForType.clone();
				for (EosEventListener target : clone) {
					target.onEvent(type, source, data);
				}
			}
		}
	}

	public static void unsubscribe(EosEventListener listener) {
		for (CoreEvent.EventType key : instance.listeners.keySet()) {
			(instance.listeners.get(key)).remove(listener);
		}
	}

	public final void clear() {
		this.listeners.clear();
	}

}
