/*
 * Declares the Dagger bindings that come from runtime objects passed to the constructor: a Context
 * and an ApplicationLifecycleTracker. It provides that Context directly, a new SimpleEventBus, a
 * DailyUpdate as the UpdatesDecisionEngine, and an SdkLifecycleManager that combines the tracker
 * with the bus, the engine and a Persistence. Every binding is @Singleton.
 */
package com.melrerel.internal.di;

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

/**
 * A DI Module for the receiver
 */
@Module
public class ReceiverModule {
    /**
     * Held from construction and returned as-is by providesContext.
     */
    private final Context melrerelContext;
    /**
     * Not exposed as a binding itself; it reaches the graph only through
     * providesSdkLifecycleManager.
     */
    private final ApplicationLifecycleTracker activityLifecycleTracker;

    public ReceiverModule(Context melrerelContext, ApplicationLifecycleTracker activityLifecycleTracker) {
        this.melrerelContext = melrerelContext;
        this.activityLifecycleTracker = activityLifecycleTracker;
    }

    @Singleton
    @Provides
    public Context providesContext() {
        // Returns the constructor argument unchanged. If that argument is null, the provider
        // factory's null check throws.
        return melrerelContext;
    }

    @Singleton
    @Provides
    public EventBus providesEventBus() {
        return new SimpleEventBus();
    }

    @Singleton
    @Provides
    public SdkLifecycleManager providesSdkLifecycleManager(EventBus eventBus, UpdatesDecisionEngine updateDecisionEngine, Persistence persistence) {
        // The tracker comes from this module's field, not from the graph, so every
        // SdkLifecycleManager from this module shares it.
        return new SdkLifecycleManager(activityLifecycleTracker, eventBus, updateDecisionEngine, persistence);
    }

    @Singleton
    @Provides
    public UpdatesDecisionEngine providesUpdatesDecisionEngine() {
        return new DailyUpdate();
    }

}
