package com.melrerel.internal.network.request;

import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;

/**
 * Builds the request that sends a networkable to the server.
 */
public interface NetworkRequestFactory<T extends Networkable> {

    NetworkRequest createNetworkRequest(T networkable);

    /**
     * Builds the request for the named action and its data; factories that build their requests
     * from the networkable alone answer with {@link #createNetworkRequest}.
     */
    default NetworkRequest create(String actionName, Object internalJson, T networkable) {
        return createNetworkRequest(networkable);
    }
}
