/*
 * Runs one of several deliveries chosen by an action code, with the target and payload cast to the
 * types that code expects. Action 1 hands a result to a ResultListener. Any code other than 0 or 1
 * passes an Event to the Listener that is the key of a map entry.
 */
package fragment.strictmode;

import androidx.fragment.app.strictmode.Violation;

import events.Event;
import events.Listener;
import provision.ResultValue;
import results.ResultListener;
import fragment.strictmode.c_2;

import java.util.Map;

public final class DispatchRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final Object payload;

    public DispatchRunnable(int action, Object target, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                c_2.c_3 policy = (c_2.c_3) this.target;
                Violation violation = (Violation) this.payload;
                throw null;
            case 1:
                ResultListener resultListener = (ResultListener) this.target;
                ResultValue resultValue = (ResultValue) this.payload;
                // Locking the listener makes the choice between queuing and resolving atomic:
                // while resolved is null the ResultValue itself is queued, and afterwards its
                // get() value is added.
                synchronized (resultListener) {
                    if (resultListener.resolved == null) {
                        resultListener.pending.add(resultValue);
                    } else {
                        resultListener.resolved.add(resultValue.get());
                    }
                }
                return;
            default:
                ((Listener) ((Map.Entry) this.target).getKey()).onEvent((Event) this.payload);
                return;
        }
    }
}
