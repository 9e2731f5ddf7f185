package com.melrerel.internal.lifecycle;

/**
 * Updates when no update time is known yet, or when the last update is at least a day old.
 */
public class DailyUpdate implements UpdatesDecisionEngine {

	static final long UPDATE_INTERVAL_MS = 24L * 60 * 60 * 1000;

	@Override
	public boolean shouldUpdate(SdkLifecycleContext context) {
		if (context.lastUpdateTime <= 0) {
			return true;
		}
		return System.currentTimeMillis() - context.lastUpdateTime >= UPDATE_INTERVAL_MS;
	}
}
