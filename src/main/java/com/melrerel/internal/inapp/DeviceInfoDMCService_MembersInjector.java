/*
 * Fills the four @Inject fields of DeviceInfoDMCService from Dagger providers. A value is taken
 * from each provider at injection time and assigned straight into the instance's package-private
 * fields. The static inject methods let a single field be set without any provider.
 */
package com.melrerel.internal.inapp;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.MembersInjector;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class DeviceInfoDMCService_MembersInjector implements MembersInjector<DeviceInfoDMCService> {
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;

  private final Provider<EventBus> eventBusProvider;

  /**
   * Only stores the providers; no provider is called until injectMembers runs.
   */
  public DeviceInfoDMCService_MembersInjector(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<EventBus> eventBusProvider) {
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.networkRequestProducerProvider = networkRequestProducerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * Factory used by the generated component; equivalent to calling the constructor.
   */
  public static MembersInjector<DeviceInfoDMCService> create(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<EventBus> eventBusProvider) {
    return new DeviceInfoDMCService_MembersInjector(sslSocketFactoryProvider, networkManagerProvider, networkRequestProducerProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(DeviceInfoDMCService instance) {
    injectSslSocketFactory(instance, sslSocketFactoryProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectNetworkRequestProducer(instance, networkRequestProducerProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  /**
   * Assigns the field directly, replacing any earlier value; a null argument is stored as is.
   */
  public static void injectSslSocketFactory(DeviceInfoDMCService instance,
      SSLSocketFactory sslSocketFactory) {
    instance.sslSocketFactory = sslSocketFactory;
  }

  public static void injectNetworkManager(DeviceInfoDMCService instance,
      NetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectNetworkRequestProducer(DeviceInfoDMCService instance,
      NetworkRequestFactoryProducer networkRequestProducer) {
    instance.networkRequestProducer = networkRequestProducer;
  }

  public static void injectEventBus(DeviceInfoDMCService instance, EventBus eventBus) {
    // Works because eventBus is package-private and this class is in the same package.
    instance.eventBus = eventBus;
  }
}
