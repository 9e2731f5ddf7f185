/*
 * Adapts PersistenceModule.providesCommandFactory to Dagger's Factory interface. get() forwards to
 * the static helper, which calls the module and turns a null result into a NullPointerException.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.command.CommandFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PersistenceModule_ProvidesCommandFactoryFactory
    implements Factory<CommandFactory> {
  private final PersistenceModule module;

  public PersistenceModule_ProvidesCommandFactoryFactory(PersistenceModule module) {
    this.module = module;
  }

  @Override
  public CommandFactory get() {
    return providesCommandFactory(module);
  }

  public static PersistenceModule_ProvidesCommandFactoryFactory create(PersistenceModule module) {
    return new PersistenceModule_ProvidesCommandFactoryFactory(module);
  }

  public static CommandFactory providesCommandFactory(PersistenceModule instance) {
    // No providers are held, because the module method takes no arguments.
    return Preconditions.checkNotNull(
        instance.providesCommandFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
