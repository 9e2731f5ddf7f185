/*
 * Supplies a Dagger component with the Context passed to the constructor, one event bus, a
 * lifecycle manager built on that bus, and a DailyUpdate decision engine. The Persistence that the
 * lifecycle manager needs is not provided in this module.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.SimpleEventBus;
import com.melrerel.internal.lifecycle.DailyUpdate;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * A DI Module for components that only have a Context (geofencing client and worker). Like
 * ReceiverModule, but with no application lifecycle tracker.
 */
@Module
public class ContextModule {
    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    @Singleton
    @Provides
    public Context providesContext() {
        return context;
    }

    @Singleton
    @Provides
    public EventBus providesEventBus() {
        return new SimpleEventBus();
    }

    @Singleton
    @Provides
    public SdkLifecycleManager providesSdkLifecycleManager(EventBus eventBus, UpdatesDecisionEngine updateDecisionEngine, Persistence persistence) {
        return new SdkLifecycleManager(null, eventBus, updateDecisionEngine, persistence);
    }

    @Singleton
    @Provides
    public UpdatesDecisionEngine providesUpdatesDecisionEngine() {
        return new DailyUpdate();
    }
}
