/*
 * Sets GeofencingWorker's four @Inject fields from providers. injectMembers asks each provider
 * once, in the order socket factory, network manager, request producer, event bus, and assigns the
 * results through the static inject methods. Those static methods write the worker's
 * package-private fields directly, which is why this class must be in the same package. Each
 * static method can also be called alone to set a single field.
 */
package com.melrerel.internal.geo.geofencing;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.MembersInjector;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class GeofencingWorker_MembersInjector implements MembersInjector<GeofencingWorker> {
  /**
   * Providers are stored rather than values, so each injectMembers call may receive new or shared
   * objects, depending on each provider's scope.
   */
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;

  private final Provider<EventBus> eventBusProvider;

  public GeofencingWorker_MembersInjector(Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<EventBus> eventBusProvider) {
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.networkRequestProducerProvider = networkRequestProducerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<GeofencingWorker> create(
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
      Provider<EventBus> eventBusProvider) {
    return new GeofencingWorker_MembersInjector(sslSocketFactoryProvider, networkManagerProvider, networkRequestProducerProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(GeofencingWorker instance) {
    // No null check is made. Whatever a provider returns is assigned as it is, and the fields are
    // overwritten on a repeated call.
    injectSslSocketFactory(instance, sslSocketFactoryProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectNetworkRequestProducer(instance, networkRequestProducerProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  public static void injectSslSocketFactory(GeofencingWorker instance,
      SSLSocketFactory sslSocketFactory) {
    // A direct field write like this needs the field to be at least package-private, since
    // GeofencingWorker's fields have no setters.
    instance.sslSocketFactory = sslSocketFactory;
  }

  public static void injectNetworkManager(GeofencingWorker instance,
      NetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectNetworkRequestProducer(GeofencingWorker instance,
      NetworkRequestFactoryProducer networkRequestProducer) {
    instance.networkRequestProducer = networkRequestProducer;
  }

  public static void injectEventBus(GeofencingWorker instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }
}
