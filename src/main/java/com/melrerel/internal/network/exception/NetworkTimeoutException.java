package com.melrerel.internal.network.exception;

/**
 * Thrown by {@link com.melrerel.internal.network.NetworkClient#send(NetworkRequest, SSLSocketFactory)}
 * for HTTP 408, 504 response codes
 */
public class NetworkTimeoutException extends NetworkResponseException {
    /**
     * Covers both 408 and 504; message holds status text and body.
     */
    public NetworkTimeoutException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkTimeoutException(Throwable throwable) {
        super(throwable);
    }
}
