/*
 * Supplies a NetworkRequestFactoryProducer by resolving an ApxRequestFactoryProducer from its
 * provider and passing it to NetworkModule.provideNetworkRequestFactoryProducer. Each get call
 * goes through createInstance and createFromProviders to the static provide method, with nothing
 * stored in between. With the module as written, the result is the very object the provider
 * returned.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.api.request.ApxRequestFactoryProducer;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkRequestFactoryProducerFactory
    implements Factory<NetworkRequestFactoryProducer> {
  private final NetworkModule module;

  /**
   * Resolved once per build and never ahead of time.
   */
  private final Provider<ApxRequestFactoryProducer> requestFactoryProvider;

  public NetworkRequestFactoryProducerFactory(
      NetworkModule module, Provider<ApxRequestFactoryProducer> requestFactoryProvider) {
    this.module = module;
    this.requestFactoryProvider = requestFactoryProvider;
  }

  @Override
  public NetworkRequestFactoryProducer get() {
    return createInstance();
  }

  public NetworkRequestFactoryProducer createInstance() {
    return createFromProviders(module, requestFactoryProvider);
  }

  /**
   * Calls the provider's get exactly once per build.
   */
  public static NetworkRequestFactoryProducer createFromProviders(
      NetworkModule module, Provider<ApxRequestFactoryProducer> requestFactoryProvider) {
    return provideNetworkRequestFactoryProducer(
        module, requestFactoryProvider.get());
  }

  public static NetworkRequestFactoryProducerFactory create(
      NetworkModule module, Provider<ApxRequestFactoryProducer> requestFactoryProvider) {
    return new NetworkRequestFactoryProducerFactory(module, requestFactoryProvider);
  }

  /**
   * Because the module returns its argument, the null check below can only fail if the provider
   * yielded null; in that case a NullPointerException carrying the message is thrown.
   */
  public static NetworkRequestFactoryProducer provideNetworkRequestFactoryProducer(
      NetworkModule instance, ApxRequestFactoryProducer requestFactory) {
    return Preconditions.checkNotNull(
        instance.provideNetworkRequestFactoryProducer(requestFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
