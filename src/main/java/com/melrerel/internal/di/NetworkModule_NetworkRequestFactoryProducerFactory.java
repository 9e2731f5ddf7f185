/*
 * Hands Dagger the NetworkRequestFactoryProducer binding. It keeps a NetworkModule and a Provider
 * of MelrerelDeviceRequestFactoryProducer. get() resolves that Provider and passes the result
 * through the module's networkRequestFactoryProducer, which returns it unchanged. The null check
 * here only fails if the injected producer itself is null.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the NetworkRequestFactoryProducer binding by passing the
 * MelrerelDeviceRequestFactoryProducer through the module.
 */
public final class NetworkModule_NetworkRequestFactoryProducerFactory implements Factory<NetworkRequestFactoryProducer> {
  private final NetworkModule module;

  private final Provider<MelrerelDeviceRequestFactoryProducer> implProvider;

  public NetworkModule_NetworkRequestFactoryProducerFactory(
      NetworkModule module,
      Provider<MelrerelDeviceRequestFactoryProducer> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public NetworkRequestFactoryProducer get() {
    return networkRequestFactoryProducer(module, implProvider.get());
  }

  /**
   * Stores the module and Provider without resolving the producer.
   */
  public static NetworkModule_NetworkRequestFactoryProducerFactory create(
      NetworkModule module,
      Provider<MelrerelDeviceRequestFactoryProducer> implProvider) {
    return new NetworkModule_NetworkRequestFactoryProducerFactory(module, implProvider);
  }

  public static NetworkRequestFactoryProducer networkRequestFactoryProducer(NetworkModule instance,
      MelrerelDeviceRequestFactoryProducer impl) {
    return Preconditions.checkNotNull(instance.networkRequestFactoryProducer(impl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
