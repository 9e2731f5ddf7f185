/*
 * Supplies DeviceInfoDMCService to Dagger. get() draws one value from each of five providers, in
 * the order the module method declares them, and passes them with the module to
 * InAppModule.provideDeviceInfoDMCService, refusing a null result. Only the producer type is
 * stored here; the APX qualifier was applied when this factory's providers were chosen.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppModule_ProvideDeviceInfoDMCServiceFactory
    implements Factory<DeviceInfoDMCService> {
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  /**
   * Holds the provider for the APX-qualified producer. Swapping in the DMC-qualified one would
   * compile only if the types matched, and here they do not.
   */
  private final Provider<MelrerelDeviceRequestFactoryProducer> apxnetworkRequestProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppModule_ProvideDeviceInfoDMCServiceFactory(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<MelrerelDeviceRequestFactoryProducer> apxnetworkRequestProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.apxnetworkRequestProducerProvider = apxnetworkRequestProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  /**
   * Each call asks every provider again and builds a new service. Whether those providers return
   * shared instances depends on their own scoping.
   */
  @Override
  public DeviceInfoDMCService get() {
    return provideDeviceInfoDMCService(
        module,
        contextProvider.get(),
        eventBusProvider.get(),
        networkManagerProvider.get(),
        apxnetworkRequestProducerProvider.get(),
        sslSocketFactoryProvider.get());
  }

  /**
   * Stores the six arguments unchanged. No provider is called at creation time.
   */
  public static InAppModule_ProvideDeviceInfoDMCServiceFactory create(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<MelrerelDeviceRequestFactoryProducer> apxnetworkRequestProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new InAppModule_ProvideDeviceInfoDMCServiceFactory(
        module,
        contextProvider,
        eventBusProvider,
        networkManagerProvider,
        apxnetworkRequestProducerProvider,
        sslSocketFactoryProvider);
  }

  public static DeviceInfoDMCService provideDeviceInfoDMCService(
      InAppModule instance,
      Context context,
      EventBus eventBus,
      NetworkManager networkManager,
      MelrerelDeviceRequestFactoryProducer apxnetworkRequestProducer,
      SSLSocketFactory sslSocketFactory) {
    // A null from the module method becomes a NullPointerException with this message rather than
    // reaching an injection site.
    return Preconditions.checkNotNull(
        instance.provideDeviceInfoDMCService(
            context,
            eventBus,
            networkManager,
            apxnetworkRequestProducer,
            sslSocketFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
