package com.melrerel.internal.network.exception;

/**
 * Thrown by {@link com.melrerel.internal.network.NetworkClient#send(NetworkRequest, SSLSocketFactory)}
 * for HTTP 502 response codes
 */
public class BadGatewayException extends NetworkResponseException {
    /**
     * HttpNetworkClient passes the status message followed by the response body.
     */
    public BadGatewayException(String detailMessage) {
        super(detailMessage);
    }

    public BadGatewayException(Throwable throwable) {
        super(throwable);
    }
}
