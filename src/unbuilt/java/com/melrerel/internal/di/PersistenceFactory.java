/*
 * Creates the Persistence store from an Android Context, a string Serializer and a
 * PersistenceScheduler by calling PersistenceModule.providePersistence. get() and
 * createPersistence() forward to the static createPersistence, which fetches the three
 * dependencies. It then passes them to proxyProvidePersistence, where a null result is rejected
 * with NullPointerException. Other factories here, such as EventQueueFactory and
 * LifecycleObserverFactory, take a Persistence provider, so what is built here can flow into them.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.persistence.Serializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PersistenceFactory implements Factory<Persistence> {
  private final PersistenceModule module;

  private final Provider<Context> contextProvider;

  /**
   * Typed as Serializer<String>, the same type SerializerFactory produces.
   */
  private final Provider<Serializer<String>> serializerProvider;

  private final Provider<PersistenceScheduler> schedulerProvider;

  /**
   * Stores the module and providers unchecked; none of them is called until a Persistence is
   * requested.
   */
  public PersistenceFactory(
      PersistenceModule module,
      Provider<Context> contextProvider,
      Provider<Serializer<String>> serializerProvider,
      Provider<PersistenceScheduler> schedulerProvider
  ) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.serializerProvider = serializerProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public Persistence get() {
    return createPersistence(module, contextProvider, serializerProvider, schedulerProvider);
  }

  public Persistence createPersistence() {
    return createPersistence(
        module,
        contextProvider,
        serializerProvider,
        schedulerProvider
    );
  }

  public static Persistence createPersistence(
      PersistenceModule module,
      Provider<Context> contextProvider,
      Provider<Serializer<String>> serializerProvider,
      Provider<PersistenceScheduler> schedulerProvider
  ) {
    // Dependencies are resolved in the order context, serializer, scheduler. If any provider
    // throws, the later ones and the module are skipped.
    return proxyProvidePersistence(module, contextProvider.get(), serializerProvider.get(), schedulerProvider.get());
  }

  public static PersistenceFactory create(
      PersistenceModule module,
      Provider<Context> contextProvider,
      Provider<Serializer<String>> serializerProvider,
      Provider<PersistenceScheduler> schedulerProvider
  ) {
    return new PersistenceFactory(module, contextProvider, serializerProvider, schedulerProvider);
  }

  public static Persistence proxyProvidePersistence(
      PersistenceModule instance,
      Context context,
      Serializer<String> serializer,
      PersistenceScheduler scheduler
  ) {
    // Turns a null Persistence from the module into a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.providePersistence(context, serializer, scheduler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
