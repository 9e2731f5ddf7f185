/*
 * Supplies NetworkClient by calling NetworkModule.providesNetworkClient. The factory holds only
 * the module and throws NullPointerException on a null result.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.network.NetworkClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvidesNetworkClientFactory implements Factory<NetworkClient> {
  private final NetworkModule module;

  public NetworkModule_ProvidesNetworkClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public NetworkClient get() {
    return providesNetworkClient(module);
  }

  public static NetworkModule_ProvidesNetworkClientFactory create(NetworkModule module) {
    return new NetworkModule_ProvidesNetworkClientFactory(module);
  }

  public static NetworkClient providesNetworkClient(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.providesNetworkClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
