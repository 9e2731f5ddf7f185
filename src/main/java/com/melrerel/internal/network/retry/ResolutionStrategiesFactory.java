/*
 * Builds one default strategy when the class loads, and every call to getDefaultResolutionStrategy
 * returns that same instance.
 */
package com.melrerel.internal.network.retry;

public final class ResolutionStrategiesFactory {
	/**
	 * Handed to the default backoff policy as its third constructor argument.
	 */
	public static final int maxRetries = 3;
	/**
	 * With multiplier 1, counter 0 waits 50..149 and every later retry waits 150..249.
	 */
	private static final RetryPolicy defaultPolicy = new ExponentialBackoffRetryPolicy(1, 100, maxRetries);
	private static final ErrorResolutionStrategy defaultStrategy = new DefaultNetworkResolutionStrategy(defaultPolicy);

	private ResolutionStrategiesFactory() {
	}

	public static ErrorResolutionStrategy getDefaultResolutionStrategy() {
		return defaultStrategy;
	}

}
