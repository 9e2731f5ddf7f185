package com.melrerel.internal.network.exception;

/**
 * Thrown by {@link com.melrerel.internal.network.NetworkClient#send(NetworkRequest, SSLSocketFactory)}
 * for HTTP 401, 403 response codes
 */
public class NetworkAuthorizationException extends NetworkResponseException {
    /**
     * Raised for both 401 and 403; the message holds status text and body.
     */
    public NetworkAuthorizationException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkAuthorizationException(Throwable throwable) {
        super(throwable);
    }
}
