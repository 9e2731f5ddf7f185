/*
 * Supplies a CommandRegistry on each get call by asking the held PersistenceModule's
 * provideCommand. It refuses a null result and caches nothing.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.command.CommandRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommandFactory implements Factory<CommandRegistry> {
  private final PersistenceModule module;

  public CommandFactory(PersistenceModule module) {
    this.module = module;
  }

  @Override
  public CommandRegistry get() {
    return createInstance();
  }

  public CommandRegistry createInstance() {
    return createFromModule(module);
  }

  public static CommandRegistry createFromModule(PersistenceModule module) {
    return provideCommand(module);
  }

  public static CommandFactory create(PersistenceModule module) {
    return new CommandFactory(module);
  }

  /**
   * Throws a NullPointerException carrying the message below if the module returns null; with
   * PersistenceModule as written, a new ApiCommandRegistry comes back each time.
   */
  public static CommandRegistry provideCommand(PersistenceModule instance) {
    return Preconditions.checkNotNull(
        instance.provideCommand(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
