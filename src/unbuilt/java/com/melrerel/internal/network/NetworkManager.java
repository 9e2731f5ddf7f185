/*
 * Contract for sending requests without blocking. sendRequest returns a request id at once, and
 * the outcome is posted later under RESPONSE_PREFIX plus that id, a key that NetworkResponseKeys
 * builds and parses.
 */
package com.melrerel.internal.network;

import com.melrerel.internal.eventbus.EventResult;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.retry.ErrorResolutionStrategy;

import javax.net.ssl.SSLSocketFactory;

public interface NetworkManager {

    public final static String RESPONSE_PREFIX = "NetworkManager.Response-";

    @EventResult(keyPrefix = RESPONSE_PREFIX, parameter = "@response", eventClass = NetworkResponse.class)
    public long sendRequest(NetworkRequest request, ErrorResolutionStrategy errorHandlingPolicy, SSLSocketFactory sslSocketFactory) throws NoNetworkException;

    public boolean isNetworkAvailable();

    public static class NetworkResponseKeys {
        public static String responseKey(long requestId) {
            return RESPONSE_PREFIX + requestId;
        }

        /**
         * Strips the prefix length without checking the prefix itself, so a negative id such as
         * "NetworkManager.Response--7" parses back to -7. A non-numeric suffix throws
         * NumberFormatException.
         */
        public static long requestId(String responseKey) {
            return Long.valueOf(responseKey.substring(RESPONSE_PREFIX.length()));
        }
    }
}
