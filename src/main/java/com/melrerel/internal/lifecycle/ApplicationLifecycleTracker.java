/*
 * Declares callbacks for activity starts and stops, queries for foreground state and session start
 * time, and a consumer told when the application starts or finishes.
 */
package com.melrerel.internal.lifecycle;

import android.app.Activity;

public interface ApplicationLifecycleTracker {
	void onActivityStarted(Activity activity);

	void onActivityStopped(Activity activity);

	boolean isForeground();

	long getSessionStartTime();

	void setConsumer(Consumer consumer);

	interface Consumer {
		void onApplicationStarted();
		/**
		 * sessionLength is in whole seconds, as computed by ApplicationLifecycleTrackerImpl.
		 */
		void onApplicationFinished(int sessionLength);
	}
}
