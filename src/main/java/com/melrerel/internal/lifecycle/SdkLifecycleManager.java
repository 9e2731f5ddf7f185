/*
 * Receives application start and finish events from the lifecycle tracker and reports them as
 * activation and deactivation events through Melrerel. On each start it builds an
 * SdkLifecycleContext snapshot and asks the decision engine whether components should update. When
 * they should, it stores the current time as the last update and then posts
 * EVENT_COMPONENTS_SHOULD_UPDATE on the event bus. The last update time is loaded from persistence
 * once, when the manager is constructed.
 */
package com.melrerel.internal.lifecycle;

import com.melrerel.Melrerel;
import com.melrerel.analytics.Event;
import com.melrerel.internal.api.event.InternalEventFactory;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventProducer;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Persistence;

import java.util.Calendar;

/**
 * An observer implementation that checks whether SDK components should be updated every time the
 * Application is started.
 */

@EventProducer(keys = {SdkLifecycleManager.EVENT_APPLICATION_STARTED, SdkLifecycleManager.EVENT_APPLICATION_STOPPED,
        SdkLifecycleManager.EVENT_COMPONENTS_SHOULD_UPDATE}, eventClass = SdkLifecycleContext.class)
public class SdkLifecycleManager implements ApplicationLifecycleTracker.Consumer {

    public static final String EVENT_APPLICATION_STARTED = "SdkLifecycleManager.ApplicationStarted";
    public static final String EVENT_APPLICATION_STOPPED = "SdkLifecycleManager.ApplicationStopped";
	Logger logger = LoggerFactory.getDevLogger();
    public static final String EVENT_COMPONENTS_SHOULD_UPDATE = "SdkLifecycleManager.ComponentsShouldUpdate";
    private static final String LAST_UPDATE_KEY = "SdkLifecycleManager.LastUpdate";

    private final ApplicationLifecycleTracker lifecycleTracker;
    private final EventBus eventBus;
    private final UpdatesDecisionEngine decisionEngine;
    private final Persistence persistence;

    // Stays -1 until the persistence load answers; snapshots built before then carry -1 to the
    // decision engine.
    private long lastUpdateTime = -1L;

    public SdkLifecycleManager(ApplicationLifecycleTracker lifecycleTracker, EventBus eventBus,
                             UpdatesDecisionEngine decisionEngine, Persistence persistence) {
        this.lifecycleTracker = lifecycleTracker;
        this.eventBus = eventBus;
        this.decisionEngine = decisionEngine;
        this.persistence = persistence;

        // setConsumer replays queued events synchronously, so onApplicationStarted may run here,
        // before loadLastUpdateTime has been called.
        lifecycleTracker.setConsumer(this);

        loadLastUpdateTime();
    }

    @Override
    public void onApplicationStarted() {
        logger.d("onApplicationStarted");
	// The activation is reported on every start, whether or not an update follows.
	reportApplicationStarted();
	checkForUpdate();
    }

    private void checkForUpdate() {
        SdkLifecycleContext event = buildSnapshot();

        if (decisionEngine.shouldUpdate(event)) {
            postUpdateEvent(event);
        }
    }

    private SdkLifecycleContext buildSnapshot() {
        boolean foreground = lifecycleTracker.isForeground();

        long sessionStartTime = lifecycleTracker.getSessionStartTime();
        long currentTime = Calendar.getInstance().getTimeInMillis();

        // Measured from the tracker's session start, e.g. a session that began 12,300 ms ago gives
        // 12 seconds.
        long duration = currentTime - sessionStartTime;

        int durationInSeconds = (int) (duration / 1000);


        return new SdkLifecycleContext(foreground, durationInSeconds, lastUpdateTime);
    }

    @Override
    public void onApplicationFinished(int sessionLength) {
		reportApplicationFinished(sessionLength);
    }

    private void loadLastUpdateTime() {
        persistence.load(LAST_UPDATE_KEY, Long.class, new Persistence.PersistenceLoadListener() {
            public void onLoadSucceeded(Long object) {
                // A missing stored value means no update has been posted yet and becomes 0.
                if (object == null) {
                    lastUpdateTime = 0;
                } else {
                    lastUpdateTime = object;
                }
            }

            @Override
            public void onLoadFailed(Exception e) {
                logger.w("loading last update time failed");
                lastUpdateTime = 0;
            }

            @Override
            public void onLoadFinished(Object object) {
                // Delegates to onLoadSucceeded, casting the loaded object to Long.
                onLoadSucceeded((Long) object);
            }
        });
    }

    private void postUpdateEvent(SdkLifecycleContext event) {
        // Persists the current time before posting.
        saveUpdateTime();

        eventBus.postEvent(EVENT_COMPONENTS_SHOULD_UPDATE, event);

        logger.d("posted update");
    }

    private void saveUpdateTime() {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();

        lastUpdateTime = timeInMillis;
        persistence.save(LAST_UPDATE_KEY, timeInMillis);
    }


    //region Report lifecycle events
    private void reportApplicationStarted() {
		Event e = InternalEventFactory.createActivationEvent();
		Melrerel.instance().reportEvent(e);
	}

	private void reportApplicationFinished(int duration) {
		Event e = InternalEventFactory.createDeactivationEvent(duration);
		Melrerel.instance().reportEvent(e);
	}
	//endregion


}
