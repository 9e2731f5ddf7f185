/*
 * Supplies the DMC request-factory producer to Dagger. get() takes fresh Configuration and Context
 * values from its providers, calls InAppModule.dmcNetworkRequestFactoryProducer, and refuses a
 * null result.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppModule_DmcNetworkRequestFactoryProducerFactory
    implements Factory<DMCDeviceRequestFactoryProducer> {
  private final InAppModule module;

  private final Provider<Configuration> configProvider;

  private final Provider<Context> contextProvider;

  public InAppModule_DmcNetworkRequestFactoryProducerFactory(
      InAppModule module,
      Provider<Configuration> configProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DMCDeviceRequestFactoryProducer get() {
    return dmcNetworkRequestFactoryProducer(
        module, configProvider.get(), contextProvider.get());
  }

  /**
   * Captures the providers without calling them, so dependencies resolve lazily on the first
   * get().
   */
  public static InAppModule_DmcNetworkRequestFactoryProducerFactory create(
      InAppModule module,
      Provider<Configuration> configProvider,
      Provider<Context> contextProvider) {
    return new InAppModule_DmcNetworkRequestFactoryProducerFactory(
        module, configProvider, contextProvider);
  }

  public static DMCDeviceRequestFactoryProducer dmcNetworkRequestFactoryProducer(
      InAppModule instance, Configuration configuration, Context context) {
    // Turns a null return from the module method into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.dmcNetworkRequestFactoryProducer(configuration, context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
