/*
 * Base IOException for network failures, carrying the id of the request that failed so listeners
 * can match it to their request.
 */
package com.melrerel.internal.network.exception;

import java.io.IOException;

public class NetworkResponseException extends IOException {

    /**
     * No response available.
     */
    public static final int NO_RESPONSE = -1;

    /**
     * Holds 0 when the exception is built without an id, until setRequestId is called.
     */
    private long requestId;

    public NetworkResponseException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkResponseException(Throwable throwable) {
        super(throwable);
    }

    NetworkResponseException(long requestId, Throwable cause) {
        super(cause);
        this.requestId = requestId;
    }

    /**
     * Lets code outside this package tag an exception built with a public constructor.
     */
    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public long getRequestId() {
        return requestId;
    }
}
