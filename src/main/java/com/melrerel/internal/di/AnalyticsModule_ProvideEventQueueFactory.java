/*
 * Wraps AnalyticsModule.provideEventQueue as a Factory. get() fetches the current Persistence from
 * its provider and passes it, with the stored module, to the static provideEventQueue, which calls
 * the module and throws a NullPointerException if the module returns null.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideEventQueueFactory implements Factory<EventQueue> {
  private final AnalyticsModule module;

  private final Provider<Persistence> persistenceProvider;

  public AnalyticsModule_ProvideEventQueueFactory(
      AnalyticsModule module, Provider<Persistence> persistenceProvider) {
    this.module = module;
    this.persistenceProvider = persistenceProvider;
  }

  /**
   * Nothing is cached here, so each call yields whatever the module returns for a freshly fetched
   * Persistence.
   */
  @Override
  public EventQueue get() {
    return provideEventQueue(module, persistenceProvider.get());
  }

  public static AnalyticsModule_ProvideEventQueueFactory create(
      AnalyticsModule module, Provider<Persistence> persistenceProvider) {
    return new AnalyticsModule_ProvideEventQueueFactory(module, persistenceProvider);
  }

  public static EventQueue provideEventQueue(AnalyticsModule instance, Persistence persistence) {
    return Preconditions.checkNotNull(
        instance.provideEventQueue(persistence),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
