/*
 * Roots the injection graph in a running Android Service. It holds the Service and an
 * ApplicationLifecycleTracker passed in at construction and exposes them through provide methods.
 * provideContext returns the Service as the graph's Context, while provideEventBus and
 * provideUpdatesDecisionEngine build default implementations. provideLifecycleObserver combines
 * the stored tracker with the dependencies injected into it.
 */
package com.melrerel.internal.di;

import android.app.Service;
import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventBusImpl;
import com.melrerel.internal.lifecycle.ApplicationLifecycleTracker;
import com.melrerel.internal.lifecycle.DefaultUpdatesDecisionEngine;
import com.melrerel.internal.lifecycle.LifecycleObserver;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ServiceModule {
    private final Service service;
    /**
     * Not provided on its own; it reaches the graph only inside the LifecycleObserver.
     */
    private final ApplicationLifecycleTracker lifecycleTracker;

    public ServiceModule(Service service, ApplicationLifecycleTracker lifecycleTracker) {
        this.service = service;
        this.lifecycleTracker = lifecycleTracker;
    }

    @Singleton
    @Provides
    public Context provideContext() {
        // A Service is a Context, so this one object serves as the Context for every consumer in
        // the graph.
        return service;
    }


    @Singleton
    @Provides
    public EventBus provideEventBus() {
        // A new EventBusImpl is built on each call, so having one shared bus relies on the
        // component honouring the @Singleton scope.
        return new EventBusImpl();
    }

    @Singleton
    @Provides
    public LifecycleObserver provideLifecycleObserver(EventBus eventBus,
                                                      UpdatesDecisionEngine updatesDecisionEngine,
                                                      Persistence persistence) {
        // The tracker comes from this module's own field, while the other three arguments are
        // injected.
        return new LifecycleObserver(lifecycleTracker, eventBus, updatesDecisionEngine, persistence);
    }

    @Singleton
    @Provides
    public UpdatesDecisionEngine provideUpdatesDecisionEngine() {
        return new DefaultUpdatesDecisionEngine();
    }
}
