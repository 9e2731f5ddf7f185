/*
 * Builds a NetworkManager from four provided dependencies: a client, an event bus, a context and a
 * connectivity listener. get passes through createInstance and createFromProviders, which resolve
 * each provider once, and then through provideNetworkManager, which calls the module and rejects a
 * null result. The static methods repeat that path for callers that already have providers or
 * resolved values. No manager is stored.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkManagerFactory implements Factory<NetworkManager> {
  private final NetworkModule module;

  /**
   * Provider for the client the manager is built with; resolved afresh on every build.
   */
  private final Provider<NetworkClient> networkClientProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<Context> contextProvider;

  /**
   * Provider for the connectivity listener; whether every manager shares one listener depends on
   * this provider.
   */
  private final Provider<NetworkConnectivityListener> networkConnectivityListenerProvider;

  /**
   * Assigns the arguments as received, with no validation; a null provider only throws once a
   * build calls get on it.
   */
  public NetworkManagerFactory(
      NetworkModule module,
      Provider<NetworkClient> networkClientProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<NetworkConnectivityListener> networkConnectivityListenerProvider) {
    this.module = module;
    this.networkClientProvider = networkClientProvider;
    this.eventBusProvider = eventBusProvider;
    this.contextProvider = contextProvider;
    this.networkConnectivityListenerProvider = networkConnectivityListenerProvider;
  }

  @Override
  public NetworkManager get() {
    return createInstance();
  }

  /**
   * Forwards the stored module and providers, so one factory can serve any number of builds.
   */
  public NetworkManager createInstance() {
    return createFromProviders(
        module,
        networkClientProvider,
        eventBusProvider,
        contextProvider,
        networkConnectivityListenerProvider);
  }

  /**
   * Providers are asked left to right, in the order client, event bus, context, listener, so a
   * failure in one leaves the later ones unasked.
   */
  public static NetworkManager createFromProviders(
      NetworkModule module,
      Provider<NetworkClient> networkClientProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<NetworkConnectivityListener> networkConnectivityListenerProvider) {
    return provideNetworkManager(
        module,
        networkClientProvider.get(),
        eventBusProvider.get(),
        contextProvider.get(),
        networkConnectivityListenerProvider.get());
  }

  /**
   * Static equivalent of the constructor, with the arguments in the same order.
   */
  public static NetworkManagerFactory create(
      NetworkModule module,
      Provider<NetworkClient> networkClientProvider,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<NetworkConnectivityListener> networkConnectivityListenerProvider) {
    return new NetworkManagerFactory(
        module,
        networkClientProvider,
        eventBusProvider,
        contextProvider,
        networkConnectivityListenerProvider);
  }

  /**
   * Argument order here, client then event bus then context then listener, must match
   * NetworkModule.provideNetworkManager; a null result becomes a NullPointerException carrying the
   * message below.
   */
  public static NetworkManager provideNetworkManager(
      NetworkModule instance,
      NetworkClient networkClient,
      EventBus eventBus,
      Context context,
      NetworkConnectivityListener networkConnectivityListener) {
    return Preconditions.checkNotNull(
        instance.provideNetworkManager(
            networkClient, eventBus, context, networkConnectivityListener),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
