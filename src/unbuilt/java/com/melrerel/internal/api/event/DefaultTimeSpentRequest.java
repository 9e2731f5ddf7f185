package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;

/**
 * Activation request that always reports a default time spent value.
 */
public class DefaultTimeSpentRequest extends ActivationRequest {
    /**
     * Sent as the timeSpent value for every event routed here. Activation events carry no session
     * length, so the parent's lookup and minimum are skipped.
     */
    public static final String DEFAULT_TIME_SPENT = "0";

    /**
     * Create a new default TimeSpentRequest payload builder.
     */
    public DefaultTimeSpentRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * Returns a default time spent value.
     * @param event incoming request
     * @return time spent value
     */
    @Override
    protected String computeTimeSpent(Event event) {
        return DEFAULT_TIME_SPENT;
    }
}
