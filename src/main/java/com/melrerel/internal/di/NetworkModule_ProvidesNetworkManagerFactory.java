/*
 * Supplies NetworkManager objects to Dagger by taking one value from each of five providers and
 * passing them, with the NetworkModule, to the module's providesNetworkManager method. get() calls
 * every provider and the module method again on each call, so any reuse of a single manager has to
 * come from whoever holds this factory. The static providesNetworkManager helper makes the real
 * module call and turns a null result into a NullPointerException through Dagger's
 * Preconditions.checkNotNull.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesNetworkManagerFactory
    implements Factory<NetworkManager> {
  /**
   * The module object whose providesNetworkManager builds the manager. It is kept so that every
   * get() can call it again.
   */
  private final NetworkModule module;

  private final Provider<NetworkClient> networkClientProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<Context> contextProvider;

  private final Provider<NetworkConnectivityListener> networkConnectivityListenerProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider;

  /**
   * Only stores the providers and does not call them, so no dependency is resolved until get()
   * runs.
   */
  public NetworkModule_ProvidesNetworkManagerFactory(
      NetworkModule module,
      Provider<NetworkClient> networkClientProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<NetworkConnectivityListener> networkConnectivityListenerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider) {
    this.module = module;
    this.networkClientProvider = networkClientProvider;
    this.eventBusProvider = eventBusProvider;
    this.contextProvider = contextProvider;
    this.networkConnectivityListenerProvider = networkConnectivityListenerProvider;
    this.networkRequestFactoryProducerProvider = networkRequestFactoryProducerProvider;
  }

  @Override
  public NetworkManager get() {
    // Each provider's get() is evaluated in argument order, client first and request factory
    // producer last, before the module method runs.
    return providesNetworkManager(
        module,
        networkClientProvider.get(),
        eventBusProvider.get(),
        contextProvider.get(),
        networkConnectivityListenerProvider.get(),
        networkRequestFactoryProducerProvider.get());
  }

  /**
   * Static entry point with the same arguments as the constructor. It builds a new factory each
   * time it is called.
   */
  public static NetworkModule_ProvidesNetworkManagerFactory create(
      NetworkModule module,
      Provider<NetworkClient> networkClientProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<NetworkConnectivityListener> networkConnectivityListenerProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider) {
    return new NetworkModule_ProvidesNetworkManagerFactory(
          module,
          networkClientProvider,
          eventBusProvider,
          contextProvider,
          networkConnectivityListenerProvider,
          networkRequestFactoryProducerProvider);
  }

  public static NetworkManager providesNetworkManager(
      NetworkModule instance,
      NetworkClient networkClient,
      EventBus eventBus,
      Context context,
      NetworkConnectivityListener networkConnectivityListener,
      NetworkRequestFactoryProducer networkRequestFactoryProducer) {
    // If the module method returns null, this throws a NullPointerException with the message below
    // instead of letting null reach the object graph.
    return Preconditions.checkNotNull(
        instance.providesNetworkManager(
            networkClient, eventBus, context, networkConnectivityListener, networkRequestFactoryProducer),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
