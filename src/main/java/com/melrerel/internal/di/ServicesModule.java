/*
 * Binds the objects the service layer needs at its root: the hosting Service as the Context, one
 * event bus, the SDK lifecycle manager and the update decision engine. It is built by hand with
 * the service and the lifecycle tracker, which the graph cannot create itself. Each binding is
 * scoped @Singleton, so the component keeps one instance of each.
 */
package com.melrerel.internal.di;

import android.app.Service;
import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.SimpleEventBus;
import com.melrerel.internal.lifecycle.ApplicationLifecycleTracker;
import com.melrerel.internal.lifecycle.DailyUpdate;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ServicesModule {

    private final Service melrerelService;

    private final ApplicationLifecycleTracker activityLifecycleTracker;

    /**
     * Because the module takes constructor arguments, it must be passed to the component builder
     * rather than created by Dagger.
     */
    public ServicesModule(Service melrerelService, ApplicationLifecycleTracker activityLifecycleTracker) {
        this.melrerelService = melrerelService;
        this.activityLifecycleTracker = activityLifecycleTracker;
    }

    @Singleton
    @Provides
    public Context providesContext() {
        return melrerelService;
    }

    @Singleton
    @Provides
    public EventBus providesEventBus(){
        return new SimpleEventBus();
    }

    /**
     * Only the tracker comes from this module's constructor; the bus, engine and persistence are
     * resolved from the graph.
     */
    @Singleton
    @Provides
    public SdkLifecycleManager providesSdkLifecycleManager(EventBus eventBus,
                                                    UpdatesDecisionEngine updateDecisionEngine,
                                                    Persistence persistence) {
        return new SdkLifecycleManager(activityLifecycleTracker,
                eventBus,
                updateDecisionEngine,
                persistence);
    }

    @Singleton
    @Provides
    public UpdatesDecisionEngine providesUpdatesDecisionEngine() {
        return new DailyUpdate();
    }
}
