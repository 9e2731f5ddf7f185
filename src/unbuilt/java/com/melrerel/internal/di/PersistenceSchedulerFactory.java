/*
 * Supplies the PersistenceScheduler, needing nothing beyond the PersistenceModule itself. Every
 * entry point ends in proxyProvidePersistenceScheduler, which calls providePersistenceScheduler
 * and rejects a null result. No cache is kept, so each get() reaches the module again.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.persistence.PersistenceScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PersistenceSchedulerFactory implements Factory<PersistenceScheduler> {
  private final PersistenceModule module;

  public PersistenceSchedulerFactory(
      PersistenceModule module
  ) {
    this.module = module;
  }

  @Override
  public PersistenceScheduler get() {
    return createPersistenceScheduler(module);
  }

  public PersistenceScheduler createPersistenceScheduler() {
    return createPersistenceScheduler(module);
  }

  public static PersistenceScheduler createPersistenceScheduler(
      PersistenceModule module
  ) {
    return proxyProvidePersistenceScheduler(module);
  }

  public static PersistenceSchedulerFactory create(PersistenceModule module) {
    return new PersistenceSchedulerFactory(module);
  }

  public static PersistenceScheduler proxyProvidePersistenceScheduler(PersistenceModule instance) {
    // A null scheduler from the module becomes a NullPointerException instead of being handed to
    // whatever builds Persistence.
    return Preconditions.checkNotNull(
        instance.providePersistenceScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
