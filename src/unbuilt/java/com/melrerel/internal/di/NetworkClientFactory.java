/*
 * Supplies a NetworkClient by calling NetworkModule.provideNetworkClient on each get, checks that
 * the result is non-null, and keeps no instance itself.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.network.NetworkClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkClientFactory implements Factory<NetworkClient> {
  private final NetworkModule module;

  public NetworkClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public NetworkClient get() {
    return createInstance();
  }

  public NetworkClient createInstance() {
    return createFromModule(module);
  }

  public static NetworkClient createFromModule(NetworkModule module) {
    return provideNetworkClient(module);
  }

  public static NetworkClientFactory create(NetworkModule module) {
    return new NetworkClientFactory(module);
  }

  public static NetworkClient provideNetworkClient(NetworkModule instance) {
    return Preconditions.checkNotNull(
        instance.provideNetworkClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
