/*
 * Dispatches each event to a request factory chosen by the event's name and returns whatever that
 * factory builds, which is null for unrecognised names.
 */
package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.request.NetworkRequestFactory;

/**
 * Converting Event into NetworkRequest.
 */

public class EventRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Event> {

    /**
     * Own copies of the three constructor values, used to construct the per-event factories with
     * the same settings.
     */
    private final String baseUrl;
    private final String sdkKey;
    private final String deviceId;

    public EventRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;
    }

    @Override
    public NetworkRequest createNetworkRequest(Event event){
        NetworkRequestFactory concreteFactory = getRequestFactoryForName(event.name);
        // A fresh concrete factory is created on every call; nothing is cached between events.
        return concreteFactory.createNetworkRequest(event);
    }

    // Returning the matching request factory depending on event's name
    private NetworkRequestFactory getRequestFactoryForName(String name) {
        NetworkRequestFactory<Event> concreteFactory;

        // Names match exactly and case-sensitively, so "deactivation" picks
        // DeActivationRequestFactory while "Deactivation" falls to the default; a null name makes
        // the String switch throw NullPointerException.
        switch(name){
            case InternalEventFactory.ACTIVATION_EVENT:
                concreteFactory =  new ActivationRequestFactory(baseUrl, sdkKey, deviceId);
                break;
            case InternalEventFactory.DEACTIVATION_EVENT:
                concreteFactory =  new DeActivationRequestFactory(baseUrl, sdkKey, deviceId);
                break;
            case InternalEventFactory.PUSH_OPEN:
                concreteFactory =  new PushOpenRequestFactory(baseUrl, sdkKey, deviceId);
                break;
            default:
                concreteFactory =  new DecisionRequestFactory(baseUrl, sdkKey, deviceId);
                break;
        }

        return concreteFactory;
    }
}
