/*
 * Dagger factory that builds an InAppService by resolving five dependencies from providers and
 * handing them, with the module, to the module's provideInAppService. Both get() and the static
 * provideWithProviders resolve every provider on each call, so each get() asks the module for a
 * new result; the factory itself holds no instance. create() is the static route to the
 * constructor, and provideInAppService is the single place that calls the module, rejecting a null
 * result.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.InAppService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppServiceFactory implements Factory<InAppService> {
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<DMCDeviceRequestFactoryProducer> dmcFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppServiceFactory(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> dmcFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.dmcFactoryProducerProvider = dmcFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  /**
   * Each call resolves all providers again and calls the module again; nothing is cached here.
   */
  @Override
  public InAppService get() {
    return provideWithProviders(
        module,
        contextProvider,
        eventBusProvider,
        networkManagerProvider,
        dmcFactoryProducerProvider,
        sslSocketFactoryProvider);
  }

  public static InAppService provideWithProviders(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> dmcFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    // Providers are resolved in parameter order, context first, each exactly once per call and
    // before the module method runs, so a provider that throws stops construction before the
    // module is reached.
    return provideInAppService(
        module,
        contextProvider.get(),
        eventBusProvider.get(),
        networkManagerProvider.get(),
        dmcFactoryProducerProvider.get(),
        sslSocketFactoryProvider.get());
  }

  public static InAppServiceFactory create(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> dmcFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    // Same as the public constructor: the providers are stored without being called, so no
    // dependency is resolved until get().
    return new InAppServiceFactory(
        module,
        contextProvider,
        eventBusProvider,
        networkManagerProvider,
        dmcFactoryProducerProvider,
        sslSocketFactoryProvider);
  }

  public static InAppService provideInAppService(
      InAppModule instance,
      Context context,
      EventBus eventBus,
      NetworkManager networkManager,
      DMCDeviceRequestFactoryProducer dmcFactoryProducer,
      SSLSocketFactory sslSocketFactory) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // method returns null, so callers never receive a null service.
    return Preconditions.checkNotNull(
        instance.provideInAppService(
            context, eventBus, networkManager, dmcFactoryProducer, sslSocketFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
