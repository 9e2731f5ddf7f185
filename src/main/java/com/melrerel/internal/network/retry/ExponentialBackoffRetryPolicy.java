/*
 * Computes retry delays that grow as a power of base per attempt, plus random jitter, and returns
 * -1 once attempt exceeds maxAttempts.
 */
package com.melrerel.internal.network.retry;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

import java.util.Random;

public class  ExponentialBackoffRetryPolicy implements RetryPolicy {
    private final Logger devLog = LoggerFactory.getDevLogger();
    
    final int base;
    final int initialDelay;
    final int maxAttempts;

    final Random random;

    public ExponentialBackoffRetryPolicy(int base, int initialDelay, int maxAttempts) {
        random = new Random();
        this.base = base;
        this.initialDelay = initialDelay;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public int getDelay(int attempt) {
        if (attempt > maxAttempts) {
            return -1;
        }
        // Jitter lies in [initialDelay/2, initialDelay/2 + initialDelay - 1]. initialDelay must be
        // positive, because Random.nextInt rejects 0 or less.
        int shift = initialDelay / 2 + random.nextInt(initialDelay);
        int multiplier = attempt == 0 ? 0 : (int) Math.pow(base, attempt - 1);

        // Example: base 2, initialDelay 1000 and attempt 3 give 4 * 1000 plus 500..1499, so 4500
        // to 5499. Attempt 0 gives only the jitter.
        return multiplier * initialDelay + shift;
    }



}
