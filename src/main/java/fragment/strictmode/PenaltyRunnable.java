/*
 * Runs one of two actions chosen by a code. Code 0 throws the given fragment strict-mode
 * Violation. Any other code stores a ResultValue into a ShowErrorRunnable, and this can happen
 * only once.
 */
package fragment.strictmode;

import androidx.fragment.app.strictmode.Violation;

import handlers.PendingHandler;
import provision.ResultValue;
import results.ShowErrorRunnable;

public final class PenaltyRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final Object payload;

    public PenaltyRunnable(int action, Object target, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                String name = (String) this.target;
                Violation violation = (Violation) this.payload;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Policy violation with PENALTY_DEATH in ");
                stringBuilder.append(name);
                throw violation;
            default:
                ShowErrorRunnable showErrorRunnable = (ShowErrorRunnable) this.target;
                ResultValue resultValue = (ResultValue) this.payload;
                // UNSET marks a value not yet provided; a second call finds the value replaced and
                // throws IllegalStateException.
                if (showErrorRunnable.value == ShowErrorRunnable.UNSET) {
                    PendingHandler handler;
                    // The handler is taken and cleared in the same locked block as the value
                    // assignment, so other code locking this object sees both changes together.
                    synchronized (showErrorRunnable) {
                        handler = showErrorRunnable.handler;
                        showErrorRunnable.handler = null;
                        showErrorRunnable.value = resultValue;
                    }
                    return;
                }
                throw new IllegalStateException("provide() can be called only once.");
        }
    }
}
