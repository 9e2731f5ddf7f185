package com.melrerel.internal.network.retry;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

import java.util.Random;

public class BackoffRetryPolicy implements RetryPolicy {
	private final Logger logger = LoggerFactory.getSilentLogger();
	final int multiplier;
	final int baseDelay;
	final int maxRetries;
	final Random random = new Random();

	/**
	 * Constructor.
	 *
	 * @param multiplier   base of the exponential growth of the delay per retry
	 * @param baseDelay      base delay to start from
	 * @param maxRetries    max number of retries
	 */
	public BackoffRetryPolicy(int multiplier, int baseDelay, int maxRetries) {
		this.multiplier = multiplier;
		this.baseDelay = baseDelay;
		this.maxRetries = maxRetries;
	}

	@Override
	public int getDelay(int retryCounter) {
		// Counters 0 through maxRetries get a delay; any higher counter returns -1 to signal
		// exhaustion.
		if (retryCounter > maxRetries)
			return -1;
		// Jitter lies in [baseDelay/2, baseDelay*3/2); nextInt throws if baseDelay is not
		// positive.
		int jitter = (baseDelay / 2) + random.nextInt(baseDelay);
		// Counter 0 gets jitter only. With multiplier 2, base 100 and counter 3, the delay is
		// 100*4 plus 50..149, so 450..549.
		int mult = retryCounter == 0 ? 0 : (int) Math.pow(multiplier, retryCounter - 1);
		int delay = baseDelay * mult + jitter;
		return delay;
	}
}
