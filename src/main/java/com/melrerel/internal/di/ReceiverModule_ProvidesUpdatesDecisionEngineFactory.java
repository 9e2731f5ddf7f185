/*
 * Adapts ReceiverModule.providesUpdatesDecisionEngine to a Dagger Factory. get() calls the static
 * helper, which invokes the module and throws a NullPointerException if it returns null.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReceiverModule_ProvidesUpdatesDecisionEngineFactory
    implements Factory<UpdatesDecisionEngine> {
  private final ReceiverModule module;

  public ReceiverModule_ProvidesUpdatesDecisionEngineFactory(ReceiverModule module) {
    this.module = module;
  }

  @Override
  public UpdatesDecisionEngine get() {
    return providesUpdatesDecisionEngine(module);
  }

  public static ReceiverModule_ProvidesUpdatesDecisionEngineFactory create(ReceiverModule module) {
    return new ReceiverModule_ProvidesUpdatesDecisionEngineFactory(module);
  }

  public static UpdatesDecisionEngine providesUpdatesDecisionEngine(ReceiverModule instance) {
    // The module method returns a new DailyUpdate and takes no arguments, so no providers are
    // needed.
    return Preconditions.checkNotNull(
        instance.providesUpdatesDecisionEngine(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
