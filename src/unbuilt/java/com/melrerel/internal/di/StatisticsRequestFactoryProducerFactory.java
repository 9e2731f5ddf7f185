/*
 * Supplies a StatisticsRequestFactoryProducer by resolving an SdkConfig and a Context and passing
 * both to InAppModule.provideStatisticsRequestFactoryProducer. Each get call runs through
 * createInstance and createFromProviders to the static provide method, which rejects a null
 * result. Nothing is cached, so each call reaches the module again.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.inapp.api.StatisticsRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StatisticsRequestFactoryProducerFactory
    implements Factory<StatisticsRequestFactoryProducer> {
  private final InAppModule module;

  /**
   * Despite its name, this provider yields the SdkConfig handed to the module.
   */
  private final Provider<SdkConfig> appProvider;

  private final Provider<Context> contextProvider;

  /**
   * Stores the arguments as given; neither provider is resolved until a build.
   */
  public StatisticsRequestFactoryProducerFactory(
      InAppModule module,
      Provider<SdkConfig> appProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public StatisticsRequestFactoryProducer get() {
    return createInstance();
  }

  public StatisticsRequestFactoryProducer createInstance() {
    return createFromProviders(module, appProvider, contextProvider);
  }

  /**
   * Asks appProvider first and contextProvider second, once each per build; if the first throws,
   * the context is never requested.
   */
  public static StatisticsRequestFactoryProducer createFromProviders(
      InAppModule module,
      Provider<SdkConfig> appProvider,
      Provider<Context> contextProvider) {
    return provideStatisticsRequestFactoryProducer(
        module, appProvider.get(), contextProvider.get());
  }

  public static StatisticsRequestFactoryProducerFactory create(
      InAppModule module,
      Provider<SdkConfig> appProvider,
      Provider<Context> contextProvider) {
    return new StatisticsRequestFactoryProducerFactory(module, appProvider, contextProvider);
  }

  /**
   * Forwards the SdkConfig and the Context unchanged to the module, and throws a
   * NullPointerException with the message below if the module returns null.
   */
  public static StatisticsRequestFactoryProducer provideStatisticsRequestFactoryProducer(
      InAppModule instance, SdkConfig app, Context context) {
    return Preconditions.checkNotNull(
        instance.provideStatisticsRequestFactoryProducer(app, context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
