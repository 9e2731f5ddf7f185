package com.melrerel.internal.network.exception;

/**
 * Exception for a request that could not be delivered
 */
public class RequestNotDeliveredException extends NetworkResponseException {
    public RequestNotDeliveredException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Public, unlike most id-carrying constructors here, so callers build it directly.
     */
    public RequestNotDeliveredException(long requestId, Throwable cause) {
        super(requestId, cause);
    }
}
