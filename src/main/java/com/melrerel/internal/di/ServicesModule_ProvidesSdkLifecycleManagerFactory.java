/*
 * Builds the SdkLifecycleManager binding: get pulls the event bus, the update decision engine and
 * persistence from their providers, then hands them to the module, whose result must not be null.
 * The module supplies the lifecycle tracker itself, so only three dependencies arrive through
 * providers.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServicesModule_ProvidesSdkLifecycleManagerFactory implements Factory<SdkLifecycleManager> {
  private final ServicesModule module;

  /**
   * Providers are held rather than instances, so each get resolves the dependencies afresh through
   * whatever scoping the component applies.
   */
  private final Provider<EventBus> eventBusProvider;

  private final Provider<UpdatesDecisionEngine> updateDecisionEngineProvider;

  private final Provider<Persistence> persistenceProvider;

  public ServicesModule_ProvidesSdkLifecycleManagerFactory(ServicesModule module, Provider<EventBus> eventBusProvider, Provider<UpdatesDecisionEngine> updateDecisionEngineProvider, Provider<Persistence> persistenceProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.updateDecisionEngineProvider = updateDecisionEngineProvider;
    this.persistenceProvider = persistenceProvider;
  }

  @Override
  public SdkLifecycleManager get() {
    // Dependencies are fetched in argument order: event bus, then engine, then persistence; a null
    // from the module raises a NullPointerException.
    return providesSdkLifecycleManager(module, eventBusProvider.get(), updateDecisionEngineProvider.get(), persistenceProvider.get());
  }

  public static ServicesModule_ProvidesSdkLifecycleManagerFactory create(ServicesModule module, Provider<EventBus> eventBusProvider, Provider<UpdatesDecisionEngine> updateDecisionEngineProvider, Provider<Persistence> persistenceProvider) {
    return new ServicesModule_ProvidesSdkLifecycleManagerFactory(module, eventBusProvider, updateDecisionEngineProvider, persistenceProvider);
  }

  /**
   * Static entry point for callers that already hold resolved dependencies, skipping the
   * providers.
   */
  public static SdkLifecycleManager providesSdkLifecycleManager(ServicesModule instance, EventBus eventBus, UpdatesDecisionEngine updateDecisionEngine, Persistence persistence) {
    return Preconditions.checkNotNull(instance.providesSdkLifecycleManager(eventBus, updateDecisionEngine, persistence), "Cannot return null from a non-@Nullable @Provides method");
  }
}
