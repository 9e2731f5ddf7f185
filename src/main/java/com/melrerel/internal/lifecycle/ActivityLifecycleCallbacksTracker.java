package com.melrerel.internal.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

/**
 * Registers itself for the activity lifecycle callbacks of the passed in
 * application and forwards resume and pause events to the listener.
 */
public class ActivityLifecycleCallbacksTracker implements Application.ActivityLifecycleCallbacks, ActivityStartStopTracker {

	/**
	 * Silent logger, so these debug calls produce no output.
	 */
	Logger logger = LoggerFactory.getDevLogger();

	private ApplicationLifecycleTracker listener;


	/**
	 * Constructor
	 *
	 * @param application
	 *            The application reference.
	 */
	public ActivityLifecycleCallbacksTracker(Application application) {
			// Registers in the constructor, so callbacks begin before any listener is set.
			application.registerActivityLifecycleCallbacks(this);
	}

	/**
	 * Unregisters the given callbacks from the application.
	 *
	 * @param callbacks
	 *            callbacks instance to unregister.
	 */
	public void unregisterCallBackListener(Application application, ActivityLifecycleCallbacksTracker callbacks) {
		// Removes only the instance passed in, which need not be this one.
		application.unregisterActivityLifecycleCallbacks(callbacks);
	}

	@Override
	public void setListener(ApplicationLifecycleTracker listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		logger.d("onActivityCreated", activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// not used
	}

	@Override
	public void onActivityResumed(Activity activity) {
		logger.d("onActivityResumed", activity);

		// Events that arrive before setListener are dropped, not queued.
		if (this.listener != null) {
			// Resume is reported as a start and pause as a stop. Created, started, stopped and
			// destroyed are not forwarded.
			this.listener.onActivityStarted(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (this.listener != null) {
			this.listener.onActivityStopped(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// not used
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// not used
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		// not used
	}
}
