/*
 * Exception for HTTP 500 and 503 responses. The package-private constructor lets
 * NetworkExceptionFactory attach a request id.
 */
package com.melrerel.internal.network.exception;

/**
 * Thrown by {@link com.melrerel.internal.network.NetworkClient#send(NetworkRequest, SSLSocketFactory)}
 * for HTTP 500, 503 response codes
 */
public class ServerErrorException extends NetworkResponseException {
    public ServerErrorException(String detailMessage) {
        super(detailMessage);
    }

    public ServerErrorException(Throwable throwable) {
        super(throwable);
    }

    ServerErrorException(long requestId, Throwable cause) {
        super(requestId, cause);
    }
}
