/*
 * Supplies SdkLifecycleManager to Dagger. On each get(), it resolves an EventBus, an
 * UpdatesDecisionEngine and a Persistence from their providers and passes them with the
 * ReceiverModule to the static helper. The module adds its own stored lifecycle tracker. The
 * helper calls the module method and throws a NullPointerException if the result is null.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ReceiverModule_ProvidesSdkLifecycleManagerFactory
    implements Factory<SdkLifecycleManager> {
  private final ReceiverModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<UpdatesDecisionEngine> updateDecisionEngineProvider;

  private final Provider<Persistence> persistenceProvider;

  /**
   * Keeps the providers unresolved until get(), so building the factory does not create the bus,
   * engine or persistence.
   */
  public ReceiverModule_ProvidesSdkLifecycleManagerFactory(
      ReceiverModule module,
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
    // Providers are called in order: event bus, decision engine, persistence. Persistence comes
    // from PersistenceModule's binding, which in turn needs the Context this module provides.
    return providesSdkLifecycleManager(
        module, eventBusProvider.get(), updateDecisionEngineProvider.get(), persistenceProvider.get());
  }

  public static ReceiverModule_ProvidesSdkLifecycleManagerFactory create(
      ReceiverModule module,
      Provider<EventBus> eventBusProvider,
      Provider<UpdatesDecisionEngine> updateDecisionEngineProvider,
      Provider<Persistence> persistenceProvider) {
    return new ReceiverModule_ProvidesSdkLifecycleManagerFactory(
          module, eventBusProvider, updateDecisionEngineProvider, persistenceProvider);
  }

  public static SdkLifecycleManager providesSdkLifecycleManager(
      ReceiverModule instance,
      EventBus eventBus,
      UpdatesDecisionEngine updateDecisionEngine,
      Persistence persistence) {
    // Turns a null from the module method into a NullPointerException with this message before it
    // can be injected.
    return Preconditions.checkNotNull(
        instance.providesSdkLifecycleManager(eventBus, updateDecisionEngine, persistence),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
