/*
 * Returns null for every event, whatever its content; EventRequestFactory picks this class in its
 * switch default, for any name other than activation, deactivation and push open.
 */
package com.melrerel.internal.api.event;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.network.NetworkRequest;

/**
 *  Fallback factory for events that produce no network request.
 */
public class DecisionRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Event> {

    public DecisionRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
    }


    @Override
    public NetworkRequest createNetworkRequest(Event object) {
        return null;
    }

}
