/*
 * Turns activity start and stop callbacks into application-level sessions: the first real start
 * makes the app foreground and the last stop makes it background. The tracker registers itself as
 * the listener of the given ActivityStartStopTracker. Each transition records a timestamp and
 * submits a task to a single background thread. That task hands the event to the consumer, or
 * queues it while no consumer is set or queued events are still being drained. setConsumer replays
 * queued events in order before live events go straight through again.
 */
package com.melrerel.internal.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.util.NamedThreadsFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An implementation of the {@link ApplicationLifecycleTracker} interface. This
 * class is used for application activation, deactivation events.
 */

@TargetApi(14)
public class ApplicationLifecycleTrackerImpl implements ApplicationLifecycleTracker {
	Logger eventLogger = LoggerFactory.getLogger();
	//region Fields

	Logger debugLogger = LoggerFactory.getDevLogger();


	public static final int START_EVENT = 0;

	private final ActivityStartStopTracker activityTracker;

	private Consumer consumer;

	/**
	 * A single thread runs activation and deactivation tasks in the order they were submitted, so
	 * a start is never delivered after the stop that follows it.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadsFactory("ApplicationLifecycleTracker thread"));

	/**
	 * Kept in start order; the last element is treated as the current activity.
	 */
	private List<Activity> startedActivities = new LinkedList<>();
	private long sessionStartTime;
	private long sessionEndTime;
	private boolean foreground = false;

	// pending events while no consumer is set: PENDING_START or a session length in seconds
	private Queue<Integer> pendingEvents = new ConcurrentLinkedQueue<>();

	// queued for an activation; distinct from any session length
	private static final int PENDING_START = Integer.MIN_VALUE;

	/**
	 * True while setConsumer drains the queue, so new events are queued behind older ones instead
	 * of overtaking them.
	 */
	private AtomicBoolean queueProcessing = new AtomicBoolean(false);
	//endregion

	//region Constructor
	public ApplicationLifecycleTrackerImpl(ActivityStartStopTracker tracker) {
		activityTracker = tracker;
		// From here on, activity start and stop callbacks arrive in this object.
		activityTracker.setListener(this);
	}

	//region public methods - interface implementation
	@Override
	public boolean isForeground() {
		return foreground;
	}

	@Override
	public long getSessionStartTime() {
		return sessionStartTime;
	}

	@Override
	public void setConsumer(Consumer consumer) {
		debugLogger.d("setConsumer");

		try {
            queueProcessing.set(true);

            this.consumer = consumer;

            // hasPendingEvents clears queueProcessing under the lock once the queue is empty,
            // which ends draining and lets later events pass directly.
            while (hasPendingEvents()) {

                Integer eventData = pendingEvents.poll();

                // Integer.MIN_VALUE can never be a session length, so it marks activation; every
                // other value is a length in seconds.
                if (eventData == PENDING_START) {
                    consumer.onApplicationStarted();
                } else {
                    consumer.onApplicationFinished(eventData);
                }
            }
        }catch(Exception e){
            debugLogger.e(e);
            queueProcessing.set(false);
        }
	}

	private synchronized boolean shouldPassEvents() {
		boolean should = consumer != null && !queueProcessing.get();
		debugLogger.d("shouldPassEvents: " + should);
		return should;
	}

	/**
	 * Queues the event unless it can go straight to the consumer. Runs under the same lock as
	 * hasPendingEvents, so an event is never queued after draining has stopped.
	 */
	private synchronized boolean queueIfNotPassing(int event) {
		if (shouldPassEvents()) {
			return false;
		}
		pendingEvents.add(event);
		return true;
	}

	/**
	 * Shares the lock with queueIfNotPassing, so checking for emptiness and clearing the flag
	 * cannot interleave with queueing a new event.
	 */
	private synchronized boolean hasPendingEvents() {
		if (pendingEvents.isEmpty()) {
			queueProcessing.set(false);
			debugLogger.d("queue is empty, stop queue processing");
			return false;
		}

		debugLogger.d("processing queue");

		return true;
	}

	//endregion

	//endregion

	//region public methods - callback listen implementation

	@Override
	public void onActivityStarted(Activity activity) {
		eventLogger.d("Activity started", activity);
		startedActivities.add(activity);
		// A start caused by a configuration change, such as rotation, does not begin a new
		// session.
		if (!foreground && activity != null && !activity.isChangingConfigurations()) {
			foreground = true;
			debugLogger.d("Became foreground");
			sessionStartTime = System.currentTimeMillis();
			executor.submit(activationTask);
		} else {
			debugLogger.d("Still foreground");
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		eventLogger.d("Activity stopped", activity);
		// While in background, stop events are ignored and the activity stays in the list.
		if (!foreground) {
			debugLogger.d("Still background");
			return;
		}

		startedActivities.remove(activity);
		// Only the last remaining activity, stopped without a configuration change, ends the
		// session.
		if (startedActivities.size() == 0 && activity != null
				&& !activity.isChangingConfigurations()) {
			sessionEndTime = System.currentTimeMillis();
			foreground = false;
			debugLogger.d("Went background");
			executor.submit(deactivationTask);
		} else {
			debugLogger.d("Still foreground");
		}
	}
	//endregion

	//region Tasks
	private Runnable activationTask = new Runnable() {

		@Override
		public void run() {
			eventLogger.d("Activation event");
			if (!queueIfNotPassing(PENDING_START)) {
				consumer.onApplicationStarted();
			} else {
				debugLogger.d("Activity tracker listener is null");
			}
		}
	};

	private Runnable deactivationTask = new Runnable() {

		@Override
		public void run() {

			// Whole seconds, truncated; a session from 1000 ms to 5500 ms reports 4.
			int sessionLength = (int) ((sessionEndTime - sessionStartTime) / 1000);

			eventLogger.d("Deactivation event, session length", sessionLength);
			if (!queueIfNotPassing(sessionLength)) {
				consumer.onApplicationFinished(sessionLength);
			} else {
				debugLogger.d("Activity tracker listener is null");
			}
		}
	};
	//endregion

	//region fragment managers
	public Activity getCurrentActivity() {
		int count = startedActivities.size();
		if (count > 0) {
			return startedActivities.get(count - 1);
		}

		return null;
	}
	public Fragment getTopFragment() {
		int count = startedActivities.size();
		if (count > 0) {
		try {
			// A top activity that is not an AppCompatActivity throws ClassCastException, which the
			// catch turns into null.
			AppCompatActivity topActivity = (AppCompatActivity) startedActivities.get(count - 1);
			if (topActivity == null) {
				return null;
			}
			FragmentManager fragmentManager = topActivity.getSupportFragmentManager();
			
			List<Fragment> fragments = fragmentManager.getFragments();
			
			if(fragments.isEmpty()){
				return null;
			}
			
			// The last entry of the fragment manager's list is taken as the top fragment.
			Fragment topFragment = fragments.get(fragments.size()-1);	
			return topFragment;
		} catch (Exception e) {
			return null;
		}
		}
		return null;
	}
	//endregion
}
