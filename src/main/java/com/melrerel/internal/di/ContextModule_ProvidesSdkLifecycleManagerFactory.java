/*
 * Builds an SdkLifecycleManager for Dagger by pulling an EventBus, an UpdatesDecisionEngine and a
 * Persistence from their providers and passing them to ContextModule.providesSdkLifecycleManager.
 * The factory holds only providers and the module, so each get() call asks every provider again
 * and calls the module again. Whether callers share one manager therefore depends on those
 * providers and the module, not on this class.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextModule_ProvidesSdkLifecycleManagerFactory implements Factory<SdkLifecycleManager> {
  private final ContextModule module;

  /**
   * The providers are kept rather than their values so that resolving the dependencies waits until
   * get() is called.
   */
  private final Provider<EventBus> eventBusProvider;

  private final Provider<UpdatesDecisionEngine> updateDecisionEngineProvider;

  private final Provider<Persistence> persistenceProvider;

  public ContextModule_ProvidesSdkLifecycleManagerFactory(ContextModule module,
      Provider<EventBus> eventBusProvider,
      Provider<UpdatesDecisionEngine> updateDecisionEngineProvider,
      Provider<Persistence> persistenceProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.updateDecisionEngineProvider = updateDecisionEngineProvider;
    this.persistenceProvider = persistenceProvider;
  }

  @Override
  public SdkLifecycleManager get() {
    // The providers are read in argument order (event bus, decision engine, persistence) on every
    // call, and nothing is cached here.
    return providesSdkLifecycleManager(module, eventBusProvider.get(), updateDecisionEngineProvider.get(), persistenceProvider.get());
  }

  public static ContextModule_ProvidesSdkLifecycleManagerFactory create(ContextModule module,
      Provider<EventBus> eventBusProvider,
      Provider<UpdatesDecisionEngine> updateDecisionEngineProvider,
      Provider<Persistence> persistenceProvider) {
    return new ContextModule_ProvidesSdkLifecycleManagerFactory(module, eventBusProvider, updateDecisionEngineProvider, persistenceProvider);
  }

  public static SdkLifecycleManager providesSdkLifecycleManager(ContextModule instance,
      EventBus eventBus, UpdatesDecisionEngine updateDecisionEngine, Persistence persistence) {
    // Callers that already hold the three dependencies can use this static method without a
    // factory. A null result throws a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesSdkLifecycleManager(eventBus, updateDecisionEngine, persistence), "Cannot return null from a non-@Nullable @Provides method");
  }
}
