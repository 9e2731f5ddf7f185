/*
 * Builds the PushManager from a Context, a DeviceManager, a NotificationCreatorFactory and the
 * SdkConfig through PushModule.providePushManager. get() and createPushManager() both forward the
 * module and four providers to the static createPushManager. That method resolves each provider
 * and calls proxyProvidePushManager to reject null. The notification creator factory can be the
 * one NotificationCreatorProviderFactory builds from a Context and SdkConfig, so both objects see
 * one configuration when those providers return the same instances.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.push.NotificationCreatorFactory;
import com.melrerel.internal.push.PushManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushManagerFactory implements Factory<PushManager> {
  private final PushModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceProvider;

  private final Provider<NotificationCreatorFactory> notificationFactoryProvider;

  /**
   * Yields the SdkConfig, which the module receives as its application parameter.
   */
  private final Provider<SdkConfig> appProvider;

  public PushManagerFactory(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceProvider,
      Provider<NotificationCreatorFactory> notificationFactoryProvider,
      Provider<SdkConfig> appProvider
  ) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceProvider = deviceProvider;
    this.notificationFactoryProvider = notificationFactoryProvider;
    this.appProvider = appProvider;
  }

  @Override
  public PushManager get() {
    return createPushManager(
        module,
        contextProvider,
        deviceProvider,
        notificationFactoryProvider,
        appProvider
    );
  }

  public PushManager createPushManager() {
    return createPushManager(
        module,
        contextProvider,
        deviceProvider,
        notificationFactoryProvider,
        appProvider
    );
  }

  public static PushManager createPushManager(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceProvider,
      Provider<NotificationCreatorFactory> notificationFactoryProvider,
      Provider<SdkConfig> appProvider
  ) {
    // Providers are queried in the order context, device manager, notification creator factory,
    // config, and the module receives them in that order. Nothing is built if any provider throws.
    return proxyProvidePushManager(module, contextProvider.get(), deviceProvider.get(), notificationFactoryProvider.get(), appProvider.get());
  }

  public static PushManagerFactory create(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceProvider,
      Provider<NotificationCreatorFactory> notificationFactoryProvider,
      Provider<SdkConfig> appProvider
  ) {
    return new PushManagerFactory(module, contextProvider, deviceProvider, notificationFactoryProvider, appProvider);
  }

  public static PushManager proxyProvidePushManager(
      PushModule instance,
      Context context,
      DeviceManager deviceManager,
      NotificationCreatorFactory notificationFactory,
      SdkConfig application
  ) {
    // A null PushManager from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providePushManager(context, deviceManager, notificationFactory, application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
