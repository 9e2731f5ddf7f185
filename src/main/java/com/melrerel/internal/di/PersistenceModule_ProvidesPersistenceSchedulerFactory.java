/*
 * Adapts PersistenceModule.providesPersistenceScheduler to a Dagger Factory. get() goes through
 * the static helper, which calls the module and rejects a null result with a NullPointerException.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.persistence.PersistenceScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PersistenceModule_ProvidesPersistenceSchedulerFactory
    implements Factory<PersistenceScheduler> {
  private final PersistenceModule module;

  public PersistenceModule_ProvidesPersistenceSchedulerFactory(PersistenceModule module) {
    this.module = module;
  }

  @Override
  public PersistenceScheduler get() {
    return providesPersistenceScheduler(module);
  }

  public static PersistenceModule_ProvidesPersistenceSchedulerFactory create(
      PersistenceModule module) {
    return new PersistenceModule_ProvidesPersistenceSchedulerFactory(module);
  }

  public static PersistenceScheduler providesPersistenceScheduler(PersistenceModule instance) {
    // The module takes no inputs, so nothing needs resolving first; the only failure this helper
    // adds is the null check.
    return Preconditions.checkNotNull(
        instance.providesPersistenceScheduler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
