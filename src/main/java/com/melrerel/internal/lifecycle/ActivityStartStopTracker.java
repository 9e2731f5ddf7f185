package com.melrerel.internal.lifecycle;

/**
 * Source of activity start and stop events; they go to the listener set here.
 */
public interface ActivityStartStopTracker {
	void setListener(ApplicationLifecycleTracker listener);
}
