/*
 * Fills the four injectable fields of MappGeofencingClient from javax.inject providers.
 * injectMembers calls get() once on each provider, in this order: SSL socket factory, network
 * manager, request factory producer, event bus. It then assigns each result through a static
 * helper. The static create method and the constructor are equivalent ways to build the injector.
 * The helpers write the fields directly, which works because those fields are package-private and
 * this class shares their package.
 */
package com.melrerel.internal.geo.geofencing;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.MembersInjector;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class MappGeofencingClient_MembersInjector implements MembersInjector<MappGeofencingClient> {
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;

  private final Provider<EventBus> eventBusProvider;

  public MappGeofencingClient_MembersInjector(Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<EventBus> eventBusProvider) {
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.networkRequestProducerProvider = networkRequestProducerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<MappGeofencingClient> create(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<EventBus> eventBusProvider) {
    return new MappGeofencingClient_MembersInjector(sslSocketFactoryProvider, networkManagerProvider, networkRequestProducerProvider, eventBusProvider);
  }

  /**
   * Whether each get() returns a shared or a new object depends on how the provider was bound.
   */
  @Override
  public void injectMembers(MappGeofencingClient instance) {
    injectSslSocketFactory(instance, sslSocketFactoryProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectNetworkRequestProducer(instance, networkRequestProducerProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  /**
   * Each static helper sets one field and can be called on its own to replace a single dependency.
   */
  public static void injectSslSocketFactory(MappGeofencingClient instance,
      SSLSocketFactory sslSocketFactory) {
    instance.sslSocketFactory = sslSocketFactory;
  }

  public static void injectNetworkManager(MappGeofencingClient instance,
      NetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectNetworkRequestProducer(MappGeofencingClient instance,
      NetworkRequestFactoryProducer networkRequestProducer) {
    instance.networkRequestProducer = networkRequestProducer;
  }

  public static void injectEventBus(MappGeofencingClient instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }
}
