/*
 * Copies three dependencies from Dagger providers into the package-visible fields of a
 * GeoFenceTransitionsIntentService instance. injectMembers asks each provider for one value per
 * call, in a fixed order: socket factory, network manager, then request producer. Each value goes
 * to a static setter that only assigns the field. The service reads these fields in
 * sendLocationCrossing, so they must be set before a transition is handled.
 */
package com.melrerel.internal.geo;

import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.MembersInjector;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class GeoFenceTransitionsIntentService_MembersInjector
    implements MembersInjector<GeoFenceTransitionsIntentService> {
  /**
   * Providers are held instead of values, so each injection asks for values again and gets what
   * the binding yields, shared or fresh.
   */
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;

  public GeoFenceTransitionsIntentService_MembersInjector(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider) {
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.networkRequestProducerProvider = networkRequestProducerProvider;
  }

  public static MembersInjector<GeoFenceTransitionsIntentService> create(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider) {
    return new GeoFenceTransitionsIntentService_MembersInjector(sslSocketFactoryProvider, networkManagerProvider, networkRequestProducerProvider);
  }

  @Override
  public void injectMembers(GeoFenceTransitionsIntentService instance) {
    // No null checks are made; a null from a provider is stored as is.
    injectSslSocketFactory(instance, sslSocketFactoryProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectNetworkRequestProducer(instance, networkRequestProducerProvider.get());
  }

  public static void injectSslSocketFactory(GeoFenceTransitionsIntentService instance,
      SSLSocketFactory sslSocketFactory) {
    // Plain assignment that overwrites any earlier value; the setters may be called in any order.
    instance.sslSocketFactory = sslSocketFactory;
  }

  public static void injectNetworkManager(GeoFenceTransitionsIntentService instance,
      NetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectNetworkRequestProducer(GeoFenceTransitionsIntentService instance,
      NetworkRequestFactoryProducer networkRequestProducer) {
    instance.networkRequestProducer = networkRequestProducer;
  }

}
