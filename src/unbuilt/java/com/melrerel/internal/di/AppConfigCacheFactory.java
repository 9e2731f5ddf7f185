/*
 * Supplies AppConfigCache instances to the injection graph. It resolves an event bus, a request
 * factory producer, a network manager, an SSL socket factory and an Android Context, then passes
 * them to AppConfigModule.provideAppConfigCache. Both get() and the instance
 * createAppConfigCache() forward the stored module and providers to the static
 * createAppConfigCache. That method unwraps each provider and calls proxyProvideAppConfigCache,
 * which applies the null check. Nothing is cached here, so every call runs the module method
 * again.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.service.AppConfigCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class AppConfigCacheFactory implements Factory<AppConfigCache> {
  private final AppConfigModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkRequestFactoryProducer> producerProvider;

  private final Provider<NetworkManager> managerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * References are stored unchecked; a null module fails only when a cache is first requested.
   */
  public AppConfigCacheFactory(
      AppConfigModule module,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> producerProvider,
      Provider<NetworkManager> managerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<Context> contextProvider
  ) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.producerProvider = producerProvider;
    this.managerProvider = managerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppConfigCache get() {
    return createAppConfigCache(
        module,
        eventBusProvider,
        producerProvider,
        managerProvider,
        sslSocketFactoryProvider,
        contextProvider
    );
  }

  /**
   * Gives the same result as get(), under a typed name for callers that hold the concrete factory.
   */
  public AppConfigCache createAppConfigCache() {
    return createAppConfigCache(
        module,
        eventBusProvider,
        producerProvider,
        managerProvider,
        sslSocketFactoryProvider,
        contextProvider
    );
  }

  public static AppConfigCache createAppConfigCache(
      AppConfigModule module,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> producerProvider,
      Provider<NetworkManager> managerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<Context> contextProvider
  ) {
    // Each provider's get() runs once per call, in argument order. A provider that builds new
    // objects therefore gives each cache produced its own dependencies.
    return proxyProvideAppConfigCache(
        module,
        eventBusProvider.get(),
        producerProvider.get(),
        managerProvider.get(),
        sslSocketFactoryProvider.get(),
        contextProvider.get()
    );
  }

  public static AppConfigCacheFactory create(
      AppConfigModule module,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> producerProvider,
      Provider<NetworkManager> managerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<Context> contextProvider
  ) {
    return new AppConfigCacheFactory(
        module,
        eventBusProvider,
        producerProvider,
        managerProvider,
        sslSocketFactoryProvider,
        contextProvider
    );
  }

  public static AppConfigCache proxyProvideAppConfigCache(
      AppConfigModule instance,
      EventBus eventBus,
      NetworkRequestFactoryProducer networkRequestFactoryProducer,
      NetworkManager networkManager,
      SSLSocketFactory sslSocketFactory,
      Context context
  ) {
    // A null returned by the module is turned into a NullPointerException with this message
    // instead of being passed into the graph.
    return Preconditions.checkNotNull(
        instance.provideAppConfigCache(eventBus, networkRequestFactoryProducer, networkManager, sslSocketFactory, context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
