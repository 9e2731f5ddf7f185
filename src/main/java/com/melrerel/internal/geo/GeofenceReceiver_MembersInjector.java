/*
 * Dagger members injector that fills the three injected fields of a GeofenceReceiver from
 * providers. injectMembers asks each provider once per call, in the order SSL factory, network
 * manager, request producer, and hands each value to a static setter. The setters assign the
 * package-visible fields directly, so they work only from this package.
 */
package com.melrerel.internal.geo;

import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.MembersInjector;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class GeofenceReceiver_MembersInjector implements MembersInjector<GeofenceReceiver> {
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;

  public GeofenceReceiver_MembersInjector(Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider) {
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.networkRequestProducerProvider = networkRequestProducerProvider;
  }

  /**
   * Static factory with the same arguments as the constructor, for the generated component to
   * call.
   */
  public static MembersInjector<GeofenceReceiver> create(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider) {
    return new GeofenceReceiver_MembersInjector(
        sslSocketFactoryProvider, networkManagerProvider, networkRequestProducerProvider);
  }

  @Override
  public void injectMembers(GeofenceReceiver instance) {
    // A provider may hand out a new or a shared instance on each get, depending on its binding
    // scope.
    injectSslSocketFactory(instance, sslSocketFactoryProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectNetworkRequestProducer(instance, networkRequestProducerProvider.get());
  }

  public static void injectSslSocketFactory(GeofenceReceiver instance,
      SSLSocketFactory sslSocketFactory) {
    instance.sslSocketFactory = sslSocketFactory;
  }

  public static void injectNetworkManager(
      GeofenceReceiver instance, NetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectNetworkRequestProducer(
      GeofenceReceiver instance, NetworkRequestFactoryProducer networkRequestProducer) {
    instance.networkRequestProducer = networkRequestProducer;
  }
}
