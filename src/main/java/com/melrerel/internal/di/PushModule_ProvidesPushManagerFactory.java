/*
 * Supplies PushManager to Dagger. On each get(), it resolves a Context, a DeviceManager, a
 * NotificationCreatorFactory and a Configuration from their providers, then passes them with the
 * PushModule to the static providesPushManager helper. The helper calls the module method and
 * throws a NullPointerException if it returns null, so callers never receive a null PushManager.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.push.NotificationCreatorFactory;
import com.melrerel.internal.push.PushManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushModule_ProvidesPushManagerFactory
    implements Factory<PushManager> {
  private final PushModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<NotificationCreatorFactory> notificationCreatorFactoryProvider;

  private final Provider<Configuration> configurationProvider;

  /**
   * Stores the module and four providers without calling any of them, so construction does not
   * resolve dependencies.
   */
  public PushModule_ProvidesPushManagerFactory(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<NotificationCreatorFactory> notificationCreatorFactoryProvider,
      Provider<Configuration> configurationProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.notificationCreatorFactoryProvider = notificationCreatorFactoryProvider;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public PushManager get() {
    // Providers are called in parameter order: context, device manager, notification creator
    // factory, configuration. Each call can build or look up its value.
    return providesPushManager(
        module,
        contextProvider.get(),
        deviceManagerProvider.get(),
        notificationCreatorFactoryProvider.get(),
        configurationProvider.get());
  }

  public static PushModule_ProvidesPushManagerFactory create(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<NotificationCreatorFactory> notificationCreatorFactoryProvider,
      Provider<Configuration> configurationProvider) {
    return new PushModule_ProvidesPushManagerFactory(
          module,
          contextProvider,
          deviceManagerProvider,
          notificationCreatorFactoryProvider,
          configurationProvider);
  }

  public static PushManager providesPushManager(
      PushModule instance,
      Context context,
      DeviceManager deviceManager,
      NotificationCreatorFactory notificationCreatorFactory,
      Configuration configuration) {
    // The module method receives the already resolved values; a null result throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providesPushManager(
            context, deviceManager, notificationCreatorFactory, configuration),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
