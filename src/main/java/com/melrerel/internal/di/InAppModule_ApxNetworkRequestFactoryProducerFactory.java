/*
 * Lets Dagger obtain the APX request-factory producer. get() reads a Configuration and a Context
 * from its providers and hands them to InAppModule.apxNetworkRequestFactoryProducer, and a null
 * result is rejected rather than injected.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppModule_ApxNetworkRequestFactoryProducerFactory
    implements Factory<MelrerelDeviceRequestFactoryProducer> {
  private final InAppModule module;

  private final Provider<Configuration> configProvider;

  private final Provider<Context> contextProvider;

  public InAppModule_ApxNetworkRequestFactoryProducerFactory(
      InAppModule module,
      Provider<Configuration> configProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Nothing is cached here. Every call builds a new producer and therefore reads the device ID
   * again.
   */
  @Override
  public MelrerelDeviceRequestFactoryProducer get() {
    return apxNetworkRequestFactoryProducer(
        module, configProvider.get(), contextProvider.get());
  }

  /**
   * Only stores the providers. No provider is queried until get() runs.
   */
  public static InAppModule_ApxNetworkRequestFactoryProducerFactory create(
      InAppModule module,
      Provider<Configuration> configProvider,
      Provider<Context> contextProvider) {
    return new InAppModule_ApxNetworkRequestFactoryProducerFactory(
        module, configProvider, contextProvider);
  }

  public static MelrerelDeviceRequestFactoryProducer apxNetworkRequestFactoryProducer(
      InAppModule instance, Configuration configuration, Context context) {
    // A null from the module method turns into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.apxNetworkRequestFactoryProducer(configuration, context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
