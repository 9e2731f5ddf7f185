/*
 * Creates the analytics EventQueue from a Persistence instance. get() and createEventQueue() pass
 * the module and the persistence provider to the static createEventQueue. That method resolves the
 * provider and calls AnalyticsModule.provideEventQueue through proxyProvideEventQueue, whose null
 * check turns a null queue into a NullPointerException.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventQueueFactory implements Factory<EventQueue> {
  private final AnalyticsModule module;

  /**
   * This provider is resolved again on every get(), so whether separate queues share one
   * Persistence depends entirely on what it returns.
   */
  private final Provider<Persistence> persistenceProvider;

  public EventQueueFactory(
      AnalyticsModule module,
      Provider<Persistence> persistenceProvider
  ) {
    this.module = module;
    this.persistenceProvider = persistenceProvider;
  }

  @Override
  public EventQueue get() {
    return createEventQueue(module, persistenceProvider);
  }

  public EventQueue createEventQueue() {
    return createEventQueue(module, persistenceProvider);
  }

  public static EventQueue createEventQueue(
      AnalyticsModule module,
      Provider<Persistence> persistenceProvider
  ) {
    // Persistence is fetched before the module is called; if the provider throws,
    // provideEventQueue never runs.
    return proxyProvideEventQueue(module, persistenceProvider.get());
  }

  public static EventQueueFactory create(
      AnalyticsModule module,
      Provider<Persistence> persistenceProvider
  ) {
    return new EventQueueFactory(module, persistenceProvider);
  }

  public static EventQueue proxyProvideEventQueue(
      AnalyticsModule instance,
      Persistence persistence
  ) {
    return Preconditions.checkNotNull(
        instance.provideEventQueue(persistence), "Cannot return null from a non-@Nullable @Provides method");
  }
}
