/*
 * Builds a NetworkConnectivityListener by resolving a Context and an EventBus from their providers
 * and passing both to NetworkModule.provideNetworkConnectivityListener. Calls travel from get
 * through createInstance and createFromProviders to the static provide method. The factory holds
 * only the module and the two providers, so each get call reaches the module again.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkConnectivityListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkConnectivityListenerFactory
    implements Factory<NetworkConnectivityListener> {
  private final NetworkModule module;

  /**
   * Both providers are resolved only when a listener is built, never in the constructor.
   */
  private final Provider<Context> contextProvider;

  private final Provider<EventBus> eventBusProvider;

  public NetworkConnectivityListenerFactory(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public NetworkConnectivityListener get() {
    return createInstance();
  }

  public NetworkConnectivityListener createInstance() {
    return createFromProviders(module, contextProvider, eventBusProvider);
  }

  /**
   * Asks the context provider first and the event bus provider second, once each per build; if the
   * first throws, the second is not asked.
   */
  public static NetworkConnectivityListener createFromProviders(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider) {
    return provideNetworkConnectivityListener(
        module, contextProvider.get(), eventBusProvider.get());
  }

  public static NetworkConnectivityListenerFactory create(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider) {
    return new NetworkConnectivityListenerFactory(module, contextProvider, eventBusProvider);
  }

  /**
   * The module as written returns a new listener for every call, so nothing here enforces a single
   * listener; the check only turns a null result into a NullPointerException with the message
   * below.
   */
  public static NetworkConnectivityListener provideNetworkConnectivityListener(
      NetworkModule instance, Context context, EventBus eventBus) {
    return Preconditions.checkNotNull(
        instance.provideNetworkConnectivityListener(context, eventBus),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
