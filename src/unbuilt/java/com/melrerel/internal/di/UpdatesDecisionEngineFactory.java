/*
 * Supplies the UpdatesDecisionEngine that LifecycleObserverFactory can receive. It calls
 * ServiceModule.provideUpdatesDecisionEngine through proxyProvideUpdatesDecisionEngine, which
 * rejects null. No cache is kept here, so with the ServiceModule shown each call yields a new
 * DefaultUpdatesDecisionEngine.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UpdatesDecisionEngineFactory implements Factory<UpdatesDecisionEngine> {
  private final ServiceModule module;

  public UpdatesDecisionEngineFactory(
      ServiceModule module
  ) {
    this.module = module;
  }

  @Override
  public UpdatesDecisionEngine get() {
    return createUpdatesDecisionEngine(module);
  }

  public UpdatesDecisionEngine createUpdatesDecisionEngine() {
    return createUpdatesDecisionEngine(module);
  }

  public static UpdatesDecisionEngine createUpdatesDecisionEngine(
      ServiceModule module
  ) {
    return proxyProvideUpdatesDecisionEngine(module);
  }

  public static UpdatesDecisionEngineFactory create(ServiceModule module) {
    return new UpdatesDecisionEngineFactory(module);
  }

  public static UpdatesDecisionEngine proxyProvideUpdatesDecisionEngine(
      ServiceModule instance
  ) {
    // A null engine from the module becomes a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideUpdatesDecisionEngine(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
