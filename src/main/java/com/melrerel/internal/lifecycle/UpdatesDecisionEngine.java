package com.melrerel.internal.lifecycle;

/**
 * Decides, on each application start, whether the SDK components should refresh their state.
 */
public interface UpdatesDecisionEngine {
	boolean shouldUpdate(SdkLifecycleContext context);
}
