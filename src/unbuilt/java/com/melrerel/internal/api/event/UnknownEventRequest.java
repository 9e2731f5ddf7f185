package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;

/**
 * Default request handler, used when matching event type cannot be found.
 */
public class UnknownEventRequest extends ApiRequestFactory {

    /**
     * Creates object instance with basic request parameters.
     *
     */
    public UnknownEventRequest(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
    }

    /**
     * Returns null.
     * @param request incoming request
     * @return null
     */
    public NetworkRequest createUnknownEventRequest(Event request) {
        // routeEvent returns null for any event name without a dedicated factory, so callers must
        // check before sending.
        return null;
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return createUnknownEventRequest((Event)networkable);
    }
}
