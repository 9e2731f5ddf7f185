package com.melrerel.internal.network;

import com.melrerel.internal.eventbus.EventResult;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.retry.ErrorResolutionStrategy;

import javax.net.ssl.SSLSocketFactory;

/**
 * Responsible for sending requests to the network and retry failed requests.
 */
public interface NetworkManager {

    String EVENT_PREFIX = "NetworkManager.Response-";
    /**
     * Used whole as the one key for registration retry responses; nothing is appended to it.
     */
    String EVENT_SUFFIX = "NetworkManager.RetryResponse-";

    /**
     * Check if network is available
     *
     * @return true if there's a network connection
     */
    boolean isNetworkAvailable();

    /**
     * Send a {@link NetworkRequest} to the network and notify success or failure on the event bus
     *
     * @return request id
     */
    @EventResult(keyPrefix = EVENT_PREFIX, parameter = "@response", eventClass = NetworkResponse.class)
    long sendRequest(NetworkRequest request, ErrorResolutionStrategy errorResolutionStrategy, SSLSocketFactory sslSocketFactory) throws NoNetworkException;

    class EventKeyBuilder {
        public static String getKey(long request) {
            return EVENT_PREFIX + request;
        }

        public static String getRetryKey() {
            return EVENT_SUFFIX;
        }

        /**
         * Exact match only, since the retry key carries no id.
         */
        public static boolean isRetryKey(String key) {
            return key.equals(EVENT_SUFFIX);
        }

        /**
         * Inverse of getKey: the key must start with EVENT_PREFIX and end in a long, or
         * Long.valueOf throws NumberFormatException. Ids can be negative, so
         * "NetworkManager.Response--7" gives -7.
         */
        public static long extractId(String requestKey) {
            int startIndex = EVENT_PREFIX.length();
            String idSubstring = requestKey.substring(startIndex);
            return Long.valueOf(idSubstring);
        }
    }
}
