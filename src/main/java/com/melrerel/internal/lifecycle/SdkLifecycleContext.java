package com.melrerel.internal.lifecycle;

/**
 * Snapshot taken by SdkLifecycleManager when the application starts, posted with
 * "SdkLifecycleManager.ComponentsShouldUpdate". lastUpdateTime is the millis of the last posted
 * update, 0 when none is stored and -1 while it is still loading.
 */
public class SdkLifecycleContext {
	public final boolean foreground;
	public final int sessionLength;
	public final long lastUpdateTime;

	public SdkLifecycleContext(boolean foreground, int sessionLength, long lastUpdateTime) {
		this.foreground = foreground;
		this.sessionLength = sessionLength;
		this.lastUpdateTime = lastUpdateTime;
	}
}
