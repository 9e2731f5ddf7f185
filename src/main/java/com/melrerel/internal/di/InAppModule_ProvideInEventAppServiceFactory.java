/*
 * Supplies InAppEventService objects to Dagger by delegating to
 * InAppModule.provideInEventAppService. The constructor or create() stores the module and six
 * Providers. Each get() resolves every Provider in a fixed order (context, device manager, event
 * bus, network manager, request-factory producer, SSL socket factory). It then hands the values to
 * the static provideInEventAppService, which calls the module and refuses a null result. Callers
 * that already hold the six values can call the static method directly and skip the Providers.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppModule_ProvideInEventAppServiceFactory
    implements Factory<InAppEventService> {
  /**
   * The module whose provideInEventAppService does the real construction; every get() goes through
   * this same object.
   */
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppModule_ProvideInEventAppServiceFactory(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.dmcNetworkRequestProducerProvider = dmcNetworkRequestProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  /**
   * Nothing is cached in this class: each call asks all six Providers again and runs the module
   * method again, so any sharing of the service depends on how the Providers and the enclosing
   * component are scoped.
   */
  @Override
  public InAppEventService get() {
    return provideInEventAppService(
        module,
        contextProvider.get(),
        deviceManagerProvider.get(),
        eventBusProvider.get(),
        networkManagerProvider.get(),
        dmcNetworkRequestProducerProvider.get(),
        sslSocketFactoryProvider.get());
  }

  /**
   * Only wraps the module and Providers; no dependency is resolved until get() is called.
   */
  public static InAppModule_ProvideInEventAppServiceFactory create(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new InAppModule_ProvideInEventAppServiceFactory(
        module,
        contextProvider,
        deviceManagerProvider,
        eventBusProvider,
        networkManagerProvider,
        dmcNetworkRequestProducerProvider,
        sslSocketFactoryProvider);
  }

  public static InAppEventService provideInEventAppService(
      InAppModule instance,
      Context context,
      DeviceManager deviceManager,
      EventBus eventBus,
      NetworkManager networkManager,
      DMCDeviceRequestFactoryProducer dmcNetworkRequestProducer,
      SSLSocketFactory sslSocketFactory) {
    // A null from the module makes checkNotNull throw a NullPointerException with this message, so
    // null never reaches the injection site.
    return Preconditions.checkNotNull(
        instance.provideInEventAppService(
            context,
            deviceManager,
            eventBus,
            networkManager,
            dmcNetworkRequestProducer,
            sslSocketFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
