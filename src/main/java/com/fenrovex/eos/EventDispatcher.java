package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumMap;
import java.util.HashSet;

public final class EventDispatcher {
	public EnumMap<EventData.EventType, HashSet<EosEventListener>> listeners;

	public static EventDispatcher instance = new EventDispatcher();

	public EventDispatcher() {
		this.listeners = new EnumMap<EventData.EventType, HashSet<EosEventListener>>(EventData.EventType.class);
	}

	/**
	 * Each listener is stored at most once per event type.
	 */
	public final void subscribe(EventData.EventType type, EosEventListener listener) {
		HashSet<EosEventListener> listenersForType = this.listeners.get(type);
		if (listenersForType != null) {
			if (!listenersForType.contains(listener)) {
				listenersForType.add(listener);
			}
		} else {
			listenersForType = new HashSet<EosEventListener>();
			listenersForType.add(listener);
			this.listeners.put(type, listenersForType);
		}
	}

	/**
	 * While the sub thread runs, listeners are always called on the main looper, and calls from
	 * other threads are re-posted there. Otherwise listeners run synchronously on the calling
	 * thread.
	 */
	public final void publish(final EventData.EventType type, final Object source, final EventData data) {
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
						EventDispatcher.this.publish(type, source, data);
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

	/**
	 * Removes the listener from every type. Types left without listeners keep an empty set.
	 */
	public final void unsubscribe(EosEventListener listener) {
		for (EventData.EventType key : this.listeners.keySet()) {
			(this.listeners.get(key)).remove(listener);
		}
	}

}
