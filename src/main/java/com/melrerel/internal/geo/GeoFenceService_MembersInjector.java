/*
 * Copies four dependencies from Dagger providers into the package-visible fields of a
 * GeoFenceService instance. injectMembers asks each provider for one value per call, in a fixed
 * order: socket factory, network manager, request producer, then event bus. Each value goes to a
 * static setter that only assigns the matching field. The setters can also be called alone to set
 * one field, and create is a static factory that does the same as the constructor.
 */
package com.melrerel.internal.geo;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.MembersInjector;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class GeoFenceService_MembersInjector
    implements MembersInjector<GeoFenceService> {
  /**
   * Providers are kept rather than values, so each injectMembers call fetches values anew and gets
   * whatever the provider's binding yields, shared or fresh.
   */
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;

  private final Provider<EventBus> eventBusProvider;

  public GeoFenceService_MembersInjector(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<EventBus> eventBusProvider) {
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.networkRequestProducerProvider = networkRequestProducerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<GeoFenceService> create(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<EventBus> eventBusProvider) {
    return new GeoFenceService_MembersInjector(sslSocketFactoryProvider, networkManagerProvider, networkRequestProducerProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(GeoFenceService instance) {
    // No null check is made on provided values, so a provider returning null leaves that field
    // null on the instance.
    injectSslSocketFactory(instance, sslSocketFactoryProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectNetworkRequestProducer(instance, networkRequestProducerProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  public static void injectSslSocketFactory(GeoFenceService instance,
      SSLSocketFactory sslSocketFactory) {
    // Plain field assignment with no ordering constraint, so setters may run in any order or be
    // repeated to overwrite a field.
    instance.sslSocketFactory = sslSocketFactory;
  }

  public static void injectNetworkManager(GeoFenceService instance, NetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectNetworkRequestProducer(GeoFenceService instance,
      NetworkRequestFactoryProducer networkRequestProducer) {
    instance.networkRequestProducer = networkRequestProducer;
  }

  public static void injectEventBus(GeoFenceService instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

}
