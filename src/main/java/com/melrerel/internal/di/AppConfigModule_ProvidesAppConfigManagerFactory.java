/*
 * Exposes AppConfigModule.providesAppConfigManager as a Factory of AppConfigManager. create() or
 * the constructor captures the module and five providers. get() asks each provider for its value
 * in the order of the module method's parameters and passes them through the static
 * providesAppConfigManager, which forwards to the module and null-checks the result. Nothing is
 * memoized here, so @Singleton behaviour depends on the component that wraps this factory.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.service.AppConfigManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class AppConfigModule_ProvidesAppConfigManagerFactory
    implements Factory<AppConfigManager> {
  private final AppConfigModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<Context> contextProvider;

  public AppConfigModule_ProvidesAppConfigManagerFactory(
      AppConfigModule module,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.networkRequestProducerProvider = networkRequestProducerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Every call fetches fresh values from the providers and calls the module again; if any provider
   * throws, no AppConfigManager is built.
   */
  @Override
  public AppConfigManager get() {
    return providesAppConfigManager(
        module,
        eventBusProvider.get(),
        networkRequestProducerProvider.get(),
        networkManagerProvider.get(),
        sslSocketFactoryProvider.get(),
        contextProvider.get());
  }

  /**
   * Equivalent to the constructor: the providers are stored as given without null checks, so a
   * null provider fails only when get() dereferences it.
   */
  public static AppConfigModule_ProvidesAppConfigManagerFactory create(
      AppConfigModule module,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<Context> contextProvider) {
    return new AppConfigModule_ProvidesAppConfigManagerFactory(
        module,
        eventBusProvider,
        networkRequestProducerProvider,
        networkManagerProvider,
        sslSocketFactoryProvider,
        contextProvider);
  }

  /**
   * This static form lets a component call the module directly with already-resolved arguments. A
   * null from the module becomes a NullPointerException with the message below.
   */
  public static AppConfigManager providesAppConfigManager(
      AppConfigModule instance,
      EventBus eventBus,
      NetworkRequestFactoryProducer networkRequestProducer,
      NetworkManager networkManager,
      SSLSocketFactory sslSocketFactory,
      Context context) {
    return Preconditions.checkNotNull(
        instance.providesAppConfigManager(
            eventBus, networkRequestProducer, networkManager, sslSocketFactory, context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
