/*
 * Supplies InAppService to Dagger. get() resolves a context, event bus, network manager, DMC
 * producer and SSL socket factory from their providers and passes them with the module to
 * InAppModule.provideInAppService, rejecting null. No DeviceManager is involved, unlike the
 * event-service factories.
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

public final class InAppModule_ProvideInAppServiceFactory implements Factory<InAppService> {
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  /**
   * Provider for the DMC-qualified producer. Through the singleton scope, that is the same
   * instance the in-app and native event services receive.
   */
  private final Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppModule_ProvideInAppServiceFactory(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.dmcNetworkRequestProducerProvider = dmcNetworkRequestProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  /**
   * Every call asks each provider again and constructs another InAppService. Nothing is held
   * between calls here.
   */
  @Override
  public InAppService get() {
    return provideInAppService(
        module,
        contextProvider.get(),
        eventBusProvider.get(),
        networkManagerProvider.get(),
        dmcNetworkRequestProducerProvider.get(),
        sslSocketFactoryProvider.get());
  }

  /**
   * Keeps the providers as given. None is called until get().
   */
  public static InAppModule_ProvideInAppServiceFactory create(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new InAppModule_ProvideInAppServiceFactory(
        module,
        contextProvider,
        eventBusProvider,
        networkManagerProvider,
        dmcNetworkRequestProducerProvider,
        sslSocketFactoryProvider);
  }

  /**
   * Static path for building the service from resolved values. The module instance is needed
   * because provideInAppService is an instance method.
   */
  public static InAppService provideInAppService(
      InAppModule instance,
      Context context,
      EventBus eventBus,
      NetworkManager networkManager,
      DMCDeviceRequestFactoryProducer dmcNetworkRequestProducer,
      SSLSocketFactory sslSocketFactory) {
    // A null from the module method becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.provideInAppService(
            context, eventBus, networkManager, dmcNetworkRequestProducer, sslSocketFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
