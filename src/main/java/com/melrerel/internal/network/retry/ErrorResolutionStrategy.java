package com.melrerel.internal.network.retry;

import com.melrerel.internal.network.exception.NetworkResponseException;

/**
 * Decides what happens after a failed attempt: returns the delay before the next one, or throws
 * when the failure is final.
 */
public interface ErrorResolutionStrategy {
    int resolveFailure(long requestId, Throwable exception, int attempt) throws NetworkResponseException;
}
