package app.analytics;

import analytics.Analytics;

/**
 * Sends test analytics event 3 of the settings screen's analytics test.
 */
public final class DelayedTestTask3 implements Runnable {
    @Override
    public final void run() {
        Analytics.instance.logEvent("test3");
    }
}
