package com.melrerel.internal.network.exception;

/**
 * Exception thrown when a HTTP request cannot be sent due to no network connection
 */
public class NoNetworkException extends NetworkResponseException {

    public NoNetworkException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Cause stays null; used when no connection exists before scheduling.
     */
    NoNetworkException(long requestId) {
        super(requestId, null);
    }

    NoNetworkException(long requestId, Throwable cause) {
        super(requestId, cause);
    }
}
