/*
 * Abstract base type that takes on the AnalyticsApi contract and adds no members.
 */
package analytics.bridge;

import measurement.AnalyticsApi;

public abstract class AnalyticsBridge implements AnalyticsApi {
}
