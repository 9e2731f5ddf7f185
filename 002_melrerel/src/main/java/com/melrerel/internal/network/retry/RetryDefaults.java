package com.melrerel.internal.network.retry;

public class RetryDefaults {
	public static final int maxRetries = 3;
	/**
	 * With multiplier 1, counter 0 waits 50..149 and every later retry waits 150..249.
	 */
	private static final RetryPolicy defaultPolicy = new BackoffRetryPolicy(1, 100, maxRetries);
	private static final ErrorResolutionStrategy defaultStrategy = new ErrorResolver(defaultPolicy);

	private RetryDefaults() {
	}

	public static ErrorResolutionStrategy getDefaultStrategy() {
		return defaultStrategy;
	}

}
