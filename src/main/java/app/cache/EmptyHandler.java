/*
 * Provides one shared Listener whose handle method never returns normally: every call ends in a
 * NullPointerException.
 */
package app.cache;

import app.event.Event;
import app.event.Listener;

public final class EmptyHandler implements Listener {

    public static final EmptyHandler INSTANCE = new EmptyHandler();

    @Override
    public final void handle(Event event) {
        event.getClass();
        throw null;
    }
}
