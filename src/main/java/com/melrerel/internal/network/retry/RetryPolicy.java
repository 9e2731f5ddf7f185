package com.melrerel.internal.network.retry;

/**
 * The wait before the given attempt; -1 means no more attempts.
 */
public interface RetryPolicy {
    int getDelay(int attempt);
}
