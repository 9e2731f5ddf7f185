package com.melrerel.internal.geo.geotargeting;

import com.google.android.gms.location.Priority;

/**
 * Options for a single location request made through MappLocationProvider.
 */
public class LocationRequestOptions {

    /**
     * Longest time, in ms, a single request may take before it gives up with no location.
     */
    private static final long DEFAULT_TIMEOUT_MILLIS = 10 * 1000;

    private final int priority;
    private final long timeoutMillis;

    private LocationRequestOptions(int priority, long timeoutMillis) {
        this.priority = priority;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * High accuracy, waiting at most DEFAULT_TIMEOUT_MILLIS.
     */
    public static LocationRequestOptions createDefaultOptions() {
        return new LocationRequestOptions(Priority.PRIORITY_HIGH_ACCURACY, DEFAULT_TIMEOUT_MILLIS);
    }

    public int getPriority() {
        return priority;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
