/*
 * Builds Persistence for Dagger by resolving a Context, a Serializer<String> and a
 * PersistenceScheduler from their providers and passing them to
 * PersistenceModule.providesPersistenceManager. The providers are resolved again on each get().
 * The static helper calls the module and throws a NullPointerException with the message shown if
 * the result is null.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.persistence.Serializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PersistenceModule_ProvidesPersistenceManagerFactory
    implements Factory<Persistence> {
  private final PersistenceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Serializer<String>> serializerProvider;

  private final Provider<PersistenceScheduler> schedulerProvider;

  public PersistenceModule_ProvidesPersistenceManagerFactory(
      PersistenceModule module,
      Provider<Context> contextProvider,
      Provider<Serializer<String>> serializerProvider,
      Provider<PersistenceScheduler> schedulerProvider) {
    // Only stores references. Calling a provider here would resolve dependencies before the graph
    // asks for Persistence.
    this.module = module;
    this.contextProvider = contextProvider;
    this.serializerProvider = serializerProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public Persistence get() {
    // Calls the providers in the order context, serializer, scheduler, which matches the parameter
    // order of the module method.
    return providesPersistenceManager(
        module, contextProvider.get(), serializerProvider.get(), schedulerProvider.get());
  }

  public static PersistenceModule_ProvidesPersistenceManagerFactory create(
      PersistenceModule module,
      Provider<Context> contextProvider,
      Provider<Serializer<String>> serializerProvider,
      Provider<PersistenceScheduler> schedulerProvider) {
    return new PersistenceModule_ProvidesPersistenceManagerFactory(
        module, contextProvider, serializerProvider, schedulerProvider);
  }

  public static Persistence providesPersistenceManager(
      PersistenceModule instance,
      Context context,
      Serializer<String> serializer,
      PersistenceScheduler scheduler) {
    // Example: if the module method returned null, the caller would get a NullPointerException
    // carrying this message, not a null Persistence.
    return Preconditions.checkNotNull(
        instance.providesPersistenceManager(context, serializer, scheduler),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
