/*
 * Wraps PushModule.providesNotificationCreatorFactory as a Dagger Factory. On each get(), it
 * resolves a Context and a Configuration from their providers and passes them with the module to
 * the static helper. The helper calls the module method and throws a NullPointerException if the
 * result is null.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.push.NotificationCreatorFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushModule_ProvidesNotificationCreatorFactoryFactory
    implements Factory<NotificationCreatorFactory> {
  private final PushModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Configuration> configurationProvider;

  public PushModule_ProvidesNotificationCreatorFactoryFactory(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<Configuration> configurationProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public NotificationCreatorFactory get() {
    // The context provider is resolved before the configuration provider; both are called again on
    // every get().
    return providesNotificationCreatorFactory(module, contextProvider.get(), configurationProvider.get());
  }

  public static PushModule_ProvidesNotificationCreatorFactoryFactory create(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<Configuration> configurationProvider) {
    return new PushModule_ProvidesNotificationCreatorFactoryFactory(module, contextProvider, configurationProvider);
  }

  public static NotificationCreatorFactory providesNotificationCreatorFactory(
      PushModule instance,
      Context context,
      Configuration configuration) {
    // Callable without a factory instance. The check turns a null from the module into a
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.providesNotificationCreatorFactory(context, configuration),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
