package com.melrerel.internal.network.exception;

/**
 * Thrown by {@link com.melrerel.internal.network.NetworkClient#send(NetworkRequest, SSLSocketFactory)}
 * for HTTP 3xx response codes
 */
public class RedirectException extends NetworkResponseException {
    /**
     * Receives only the status message, not the response body, unlike other types.
     */
    public RedirectException(String detailMessage) {
        super(detailMessage);
    }

    public RedirectException(Throwable throwable) {
        super(throwable);
    }
}
