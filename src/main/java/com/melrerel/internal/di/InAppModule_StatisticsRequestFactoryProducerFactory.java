/*
 * Supplies StatisticsRequestFactoryProducer to Dagger by asking
 * InAppModule.statisticsRequestFactoryProducer, given a Configuration and a Context. get()
 * resolves the configuration first and then the context. It passes both to the static method,
 * which calls the module and throws NullPointerException if the module returns null. No producer
 * is kept here, so each get() yields whatever the module builds for that call.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.inapp.api.StatisticsRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppModule_StatisticsRequestFactoryProducerFactory
    implements Factory<StatisticsRequestFactoryProducer> {
  private final InAppModule module;

  private final Provider<Configuration> configProvider;

  private final Provider<Context> contextProvider;

  public InAppModule_StatisticsRequestFactoryProducerFactory(
      InAppModule module,
      Provider<Configuration> configProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public StatisticsRequestFactoryProducer get() {
    // Both Providers are consulted on every call; configuration changes visible through
    // configProvider therefore reach each new producer.
    return statisticsRequestFactoryProducer(
        module, configProvider.get(), contextProvider.get());
  }

  /**
   * Wraps the arguments only; neither Provider is called here.
   */
  public static InAppModule_StatisticsRequestFactoryProducerFactory create(
      InAppModule module,
      Provider<Configuration> configProvider,
      Provider<Context> contextProvider) {
    return new InAppModule_StatisticsRequestFactoryProducerFactory(
        module, configProvider, contextProvider);
  }

  public static StatisticsRequestFactoryProducer statisticsRequestFactoryProducer(
      InAppModule instance,
      Configuration config,
      Context context) {
    return Preconditions.checkNotNull(
        instance.statisticsRequestFactoryProducer(config, context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
