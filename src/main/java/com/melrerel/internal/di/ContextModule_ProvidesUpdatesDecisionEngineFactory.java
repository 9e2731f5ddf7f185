/*
 * Adapts ContextModule's providesUpdatesDecisionEngine method to Dagger's Factory interface, so
 * each get() asks the module again for an engine and rejects a null one.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextModule_ProvidesUpdatesDecisionEngineFactory implements Factory<UpdatesDecisionEngine> {
  private final ContextModule module;

  public ContextModule_ProvidesUpdatesDecisionEngineFactory(ContextModule module) {
    this.module = module;
  }

  @Override
  public UpdatesDecisionEngine get() {
    return providesUpdatesDecisionEngine(module);
  }

  public static ContextModule_ProvidesUpdatesDecisionEngineFactory create(ContextModule module) {
    return new ContextModule_ProvidesUpdatesDecisionEngineFactory(module);
  }

  public static UpdatesDecisionEngine providesUpdatesDecisionEngine(ContextModule instance) {
    // Dagger's Preconditions turns a null from the module into a NullPointerException carrying
    // this message, so no null engine reaches code that depends on it.
    return Preconditions.checkNotNull(instance.providesUpdatesDecisionEngine(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
