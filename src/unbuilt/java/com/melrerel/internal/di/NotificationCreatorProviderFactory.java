/*
 * Supplies the NotificationCreatorFactory used for push notifications. It resolves a Context and
 * the SdkConfig and passes them to PushModule.provideNotificationCreatorFactory. Calls travel from
 * get() or createNotificationCreatorFactory() to the static createNotificationCreatorFactory, then
 * to proxyProvideNotificationCreatorFactory, which throws if the module returns null. With the
 * PushModule shown, the object handed out is a DefaultNotificationCreatorFactory.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.push.NotificationCreatorFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationCreatorProviderFactory implements Factory<NotificationCreatorFactory> {
  private final PushModule module;

  private final Provider<Context> contextProvider;

  /**
   * Named appProvider, but it yields the SdkConfig, which the module receives as its application
   * parameter.
   */
  private final Provider<SdkConfig> appProvider;

  public NotificationCreatorProviderFactory(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<SdkConfig> appProvider
  ) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.appProvider = appProvider;
  }

  @Override
  public NotificationCreatorFactory get() {
    return createNotificationCreatorFactory(module, contextProvider, appProvider);
  }

  public NotificationCreatorFactory createNotificationCreatorFactory() {
    return createNotificationCreatorFactory(
        module,
        contextProvider,
        appProvider
    );
  }

  public static NotificationCreatorFactory createNotificationCreatorFactory(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<SdkConfig> appProvider
  ) {
    // The Context is fetched before the config, matching the module's parameter order; if the
    // context provider throws, the config is never resolved.
    return proxyProvideNotificationCreatorFactory(module, contextProvider.get(), appProvider.get());
  }

  public static NotificationCreatorProviderFactory create(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<SdkConfig> appProvider
  ) {
    return new NotificationCreatorProviderFactory(module, contextProvider, appProvider);
  }

  public static NotificationCreatorFactory proxyProvideNotificationCreatorFactory(
      PushModule instance,
      Context context,
      SdkConfig application
  ) {
    // A null from the module becomes a NullPointerException here rather than reaching PushManager.
    return Preconditions.checkNotNull(
        instance.provideNotificationCreatorFactory(context, application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
