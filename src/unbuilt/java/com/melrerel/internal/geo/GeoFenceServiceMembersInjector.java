/*
 * Dagger members injector that fills the four injected fields of GeoFenceService: SSL socket
 * factory, network manager, request-factory producer and event bus. injectMembers takes one value
 * from each Provider per call, in a fixed order, and assigns it through the static inject methods.
 * Those methods write package-visible fields of the service directly, which is why this class sits
 * in the service's package. Whether each get returns a new or shared instance is up to the
 * Provider.
 */
package com.melrerel.internal.geo;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.MembersInjector;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class GeoFenceServiceMembersInjector implements MembersInjector<GeoFenceService> {
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider;

  private final Provider<EventBus> eventBusProvider;

  public GeoFenceServiceMembersInjector(Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider,
      Provider<EventBus> eventBusProvider) {
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.requestFactoryProducerProvider = requestFactoryProducerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * Only wraps the constructor; the providers are stored and not resolved until injectMembers
   * runs.
   */
  public static MembersInjector<GeoFenceService> create(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider,
      Provider<EventBus> eventBusProvider) {
    return new GeoFenceServiceMembersInjector(sslSocketFactoryProvider, networkManagerProvider, requestFactoryProducerProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(GeoFenceService instance) {
    // Each injection calls get on all four providers, so a scoped provider yields shared objects
    // and an unscoped one fresh ones per service instance.
    injectSslSocketFactory(instance, sslSocketFactoryProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectRequestFactoryProducer(instance, requestFactoryProducerProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  /**
   * Static so each field can also be set on its own; the value is assigned as given, with no null
   * check.
   */
  public static void injectSslSocketFactory(GeoFenceService instance,
      SSLSocketFactory sslSocketFactory) {
    instance.sslSocketFactory = sslSocketFactory;
  }

  public static void injectNetworkManager(GeoFenceService instance,
      NetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectRequestFactoryProducer(GeoFenceService instance,
      NetworkRequestFactoryProducer networkRequestFactoryProducer) {
    // The service field is named networkRequestFactoryProducer although this method and the
    // provider say requestFactoryProducer.
    instance.networkRequestFactoryProducer = networkRequestFactoryProducer;
  }

  public static void injectEventBus(GeoFenceService instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }
}
