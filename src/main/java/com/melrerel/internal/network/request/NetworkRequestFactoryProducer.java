package com.melrerel.internal.network.request;

import com.melrerel.internal.network.Networkable;

/**
 * Finds the request factory for a networkable's type; null when none is registered.
 */
public interface NetworkRequestFactoryProducer {
    <T extends Networkable> NetworkRequestFactory<T> getNetworkRequestFactory(T networkable);
}
