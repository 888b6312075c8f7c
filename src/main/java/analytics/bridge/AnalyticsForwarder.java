/*
 * Implements every AnalyticsApi method by passing its arguments unchanged to a wrapped
 * AnalyticsApi and returning that object's result. Callers can therefore hold an AnalyticsBridge
 * while the real work happens in another object. The wrapped object is fixed in the constructor
 * and is the only state.
 */
package analytics.bridge;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import measurement.AnalyticsApi;

public final class AnalyticsForwarder extends AnalyticsBridge {
    /**
     * Set once by the constructor and used by every method; a null value surfaces as a
     * NullPointerException at the first forwarded call.
     */
    public final AnalyticsApi delegate;

    @Override
    public final void beginExposure(String name) {
        this.delegate.beginExposure(name);
    }

    @Override
    public final long generateId() {
        return this.delegate.generateId();
    }

    @Override
    public final void clearProperty(String first, String second, Bundle bundle) {
        this.delegate.clearProperty(first, second, bundle);
    }

    @Override
    public final List getProperties(String first, String second) {
        return this.delegate.getProperties(first, second);
    }

    @Override
    public final Map getUserValues(String first, String second, boolean flag) {
        return this.delegate.getUserValues(first, second, flag);
    }

    @Override
    public final String getScreenName() {
        return this.delegate.getScreenName();
    }

    @Override
    public final void endExposure(String name) {
        this.delegate.endExposure(name);
    }

    @Override
    public final String getScreenClass() {
        return this.delegate.getScreenClass();
    }

    @Override
    public final int getMaxProperties(String name) {
        return this.delegate.getMaxProperties(name);
    }

    @Override
    public final String getAppId() {
        return this.delegate.getAppId();
    }

    @Override
    public final void setProperty(Bundle bundle) {
        this.delegate.setProperty(bundle);
    }

    @Override
    public final String getInstanceId() {
        return this.delegate.getInstanceId();
    }

    @Override
    public final void logEvent(String first, String second, Bundle bundle) {
        this.delegate.logEvent(first, second, bundle);
    }

    /**
     * Stores the receiver of all forwarded calls as given, with no copy or further wrapping.
     */
    public AnalyticsForwarder(AnalyticsApi delegate) {
        this.delegate = delegate;
    }
}
