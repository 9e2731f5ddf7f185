/*
 * Builds the LifecycleObserver from an event bus, an UpdatesDecisionEngine and a Persistence,
 * leaving construction to ServiceModule.provideLifecycleObserver. Control runs from get() or
 * createLifecycleObserver() into the static createLifecycleObserver. That method resolves the
 * three providers and hands their values to proxyProvideLifecycleObserver for the null check.
 * ServiceModule also adds the ApplicationLifecycleTracker it was built with, so the observer's
 * tracker comes from the module and not from any provider here.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.lifecycle.LifecycleObserver;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LifecycleObserverFactory implements Factory<LifecycleObserver> {
  private final ServiceModule module;

  /**
   * Whether the observer shares its bus with other objects depends on this provider, because
   * ServiceModule returns a new EventBusImpl on each provideEventBus call.
   */
  private final Provider<EventBus> eventBusProvider;

  private final Provider<UpdatesDecisionEngine> engineProvider;

  private final Provider<Persistence> persistenceProvider;

  public LifecycleObserverFactory(
      ServiceModule module,
      Provider<EventBus> eventBusProvider,
      Provider<UpdatesDecisionEngine> engineProvider,
      Provider<Persistence> persistenceProvider
  ) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.engineProvider = engineProvider;
    this.persistenceProvider = persistenceProvider;
  }

  @Override
  public LifecycleObserver get() {
    // Goes through the same static path as createLifecycleObserver(), so both entry points behave
    // identically.
    return createLifecycleObserver(module, eventBusProvider, engineProvider, persistenceProvider);
  }

  public LifecycleObserver createLifecycleObserver() {
    return createLifecycleObserver(
        module,
        eventBusProvider,
        engineProvider,
        persistenceProvider
    );
  }

  public static LifecycleObserver createLifecycleObserver(
      ServiceModule module,
      Provider<EventBus> eventBusProvider,
      Provider<UpdatesDecisionEngine> engineProvider,
      Provider<Persistence> persistenceProvider
  ) {
    // Providers are queried in the order bus, engine, persistence. A failure in one stops the
    // rest, and no observer is built.
    return proxyProvideLifecycleObserver(module, eventBusProvider.get(), engineProvider.get(), persistenceProvider.get());
  }

  public static LifecycleObserverFactory create(
      ServiceModule module,
      Provider<EventBus> eventBusProvider,
      Provider<UpdatesDecisionEngine> engineProvider,
      Provider<Persistence> persistenceProvider
  ) {
    return new LifecycleObserverFactory(module, eventBusProvider, engineProvider, persistenceProvider);
  }

  public static LifecycleObserver proxyProvideLifecycleObserver(
      ServiceModule instance,
      EventBus eventBus,
      UpdatesDecisionEngine updatesDecisionEngine,
      Persistence persistence
  ) {
    // Rejects a null observer from the module with a NullPointerException carrying the message
    // below.
    return Preconditions.checkNotNull(
        instance.provideLifecycleObserver(eventBus, updatesDecisionEngine, persistence), "Cannot return null from a non-@Nullable @Provides method");
  }
}
