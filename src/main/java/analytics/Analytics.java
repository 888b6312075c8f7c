package analytics;

import android.os.Bundle;

import measurement.MeasurementClient;

/**
 * The app's analytics wrapper. The analytics service is not part of this build: enabled stays
 * false, nothing is sent anywhere, and the collection switch only records the user's consent.
 */
public final class Analytics {
    public static final Tracker tracker = new Tracker();
    public static final Analytics instance = new Analytics();
    public static final Analytics INSTANCE = instance;

    public boolean enabled = false;
    public final Tracker logger = tracker;
    public final Tracker trackerPub = tracker;
    public final CollectionSwitch handler = new CollectionSwitch();
    /** Product id of the last connected camera, sent with the connect event. */
    public String productId = "";
    /** Whether a transfer was retried since the last transfer event. */
    public boolean retry = false;
    public int entry_count = 0;
    public int autoTransCount = 0;

    public final void logEvent(String name) {
        tracker.logEvent(null, name);
    }

    public static final class Tracker {
        public final MeasurementClient client = new MeasurementClient();

        /** Events are dropped: there is no service to send them to. */
        public final void logEvent(Bundle params, String name) {
        }
    }

    public static final class CollectionSwitch {
        public boolean collectionEnabled = false;

        /** Follows the user's analytics consent. */
        public final void setCollectionEnabled(boolean enabled) {
            collectionEnabled = enabled;
        }
    }
}
