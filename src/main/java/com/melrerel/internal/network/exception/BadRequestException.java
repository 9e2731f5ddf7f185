/*
 * Exception for HTTP 400 responses. The package-private constructor lets NetworkExceptionFactory
 * attach a request id.
 */
package com.melrerel.internal.network.exception;

/**
 * Thrown by {@link com.melrerel.internal.network.NetworkClient#send(NetworkRequest, SSLSocketFactory)}
 * for HTTP 400 response codes
 */
public class BadRequestException extends NetworkResponseException {
    public BadRequestException(Throwable throwable) {
        super(throwable);
    }

    public BadRequestException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Only code in this package can tag the exception with a request id.
     */
    BadRequestException(long requestId, Throwable cause) {
        super(requestId, cause);
    }
}
