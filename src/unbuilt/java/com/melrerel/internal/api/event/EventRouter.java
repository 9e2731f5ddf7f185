package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.ApiRequestFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.request.NetworkRequestFactory;

/**
 * Factory class used to route incoming requests and convert them to {@link NetworkRequest} object.
 */
public class EventRouter extends ApiRequestFactory {

    /**
     * Kept so each routed event gets a new factory built with the same app configuration.
     */
    private final String appKey;
    private final String appSecret;
    private final String appRegion;

    /**
     * Creates an incoming request converter for the provided app configuration.
     */
    public EventRouter(String appKey, String appSecret, String appRegion) {
        super(appKey, appSecret, appRegion);
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appRegion = appRegion;
    }

    /**
     * Creates a network request for the provided incoming request.
     *
     * @param request incoming request
     * @return request built by the factory matching the event name
     */
    public NetworkRequest routeEvent(Event request) {
        String event = request.name;

        // A new factory is created per event; nothing is cached between calls.
        return buildUrl(event).createNetworkRequest(request);
    }

    /**
     * Picks the request factory for the provided event name.
     *
     * @param event name of event from incoming request
     * @return factory handling the event
     */
    private NetworkRequestFactory buildUrl(String event) {
        // A null event name throws NullPointerException here instead of reaching the default
        // branch. Activation events use the fixed timeSpent factory, while deactivation events go
        // through the session-length minimum.
        switch (event) {
            case PushEventFactory.ACTIVATION:
                return new DefaultTimeSpentRequest(appKey, appSecret, appRegion);
            case PushEventFactory.DEACTIVATION:
                return new ActivationRequest(appKey, appSecret, appRegion);
            case PushEventFactory.PUSH_OPEN:
                return new PushOpenRequest(appKey, appSecret, appRegion);
            default:
                return new UnknownEventRequest(appKey, appSecret, appRegion);
        }
    }

    @Override
    public NetworkRequest createNetworkRequest(Networkable networkable) {
        return routeEvent((Event)networkable);
    }
}
