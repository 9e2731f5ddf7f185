/*
 * Dagger members injector that sets the three injected fields of GeoFenceTransitionsIntentService:
 * the SSL socket factory, network manager and request-factory producer. injectMembers takes one
 * value from each Provider per call and assigns it through static methods that write the service's
 * package-visible fields directly, so this class must share the service's package.
 */
package com.melrerel.internal.geo;

import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.MembersInjector;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class GeoFenceTransitionsIntentServiceMembersInjector implements MembersInjector<GeoFenceTransitionsIntentService> {
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider;

  public GeoFenceTransitionsIntentServiceMembersInjector(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider) {
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.requestFactoryProducerProvider = requestFactoryProducerProvider;
  }

  /**
   * Wraps the constructor; providers are kept unresolved until injectMembers.
   */
  public static MembersInjector<GeoFenceTransitionsIntentService> create(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider) {
    return new GeoFenceTransitionsIntentServiceMembersInjector(sslSocketFactoryProvider, networkManagerProvider, requestFactoryProducerProvider);
  }

  @Override
  public void injectMembers(GeoFenceTransitionsIntentService instance) {
    // Fields are set in this order, each from a fresh get call; the Provider decides whether
    // instances are shared.
    injectSslSocketFactory(instance, sslSocketFactoryProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectRequestFactoryProducer(instance, requestFactoryProducerProvider.get());
  }

  /**
   * Static so one field can be set alone; the value is stored as given, null included.
   */
  public static void injectSslSocketFactory(GeoFenceTransitionsIntentService instance,
      SSLSocketFactory sslSocketFactory) {
    instance.sslSocketFactory = sslSocketFactory;
  }

  public static void injectNetworkManager(GeoFenceTransitionsIntentService instance,
      NetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectRequestFactoryProducer(GeoFenceTransitionsIntentService instance,
      NetworkRequestFactoryProducer requestFactoryProducer) {
    instance.requestFactoryProducer = requestFactoryProducer;
  }
}
