/*
 * Supplies NetworkConnectivityListener to Dagger through
 * NetworkModule.providesNetworkConnectivityListener. It keeps the module with a Context Provider
 * and an EventBus Provider. get() resolves the context first and then the event bus, passes both
 * to the static method, and that method calls the module. A null listener makes checkNotNull throw
 * NullPointerException.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkConnectivityListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesNetworkConnectivityListenerFactory implements Factory<NetworkConnectivityListener> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<EventBus> eventBusProvider;

  public NetworkModule_ProvidesNetworkConnectivityListenerFactory(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public NetworkConnectivityListener get() {
    return providesNetworkConnectivityListener(module, contextProvider.get(), eventBusProvider.get());
  }

  /**
   * Only stores its arguments; the context and event bus are not requested until get().
   */
  public static NetworkModule_ProvidesNetworkConnectivityListenerFactory create(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider) {
    return new NetworkModule_ProvidesNetworkConnectivityListenerFactory(module, contextProvider, eventBusProvider);
  }

  public static NetworkConnectivityListener providesNetworkConnectivityListener(NetworkModule instance,
      Context context, EventBus bus) {
    return Preconditions.checkNotNull(instance.providesNetworkConnectivityListener(context, bus), "Cannot return null from a non-@Nullable @Provides method");
  }
}
