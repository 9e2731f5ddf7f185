/*
 * Supplies the inbox request-factory producer. get() pulls a Configuration and a Context, passes
 * them to InAppModule.inAppInboxRequestFactoryProducer, and throws instead of returning null.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.inapp.api.InAppInboxRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppModule_InAppInboxRequestFactoryProducerFactory
    implements Factory<InAppInboxRequestFactoryProducer> {
  private final InAppModule module;

  private final Provider<Configuration> configProvider;

  private final Provider<Context> contextProvider;

  public InAppModule_InAppInboxRequestFactoryProducerFactory(
      InAppModule module,
      Provider<Configuration> configProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Builds a new producer per call. No instance is kept between calls.
   */
  @Override
  public InAppInboxRequestFactoryProducer get() {
    return inAppInboxRequestFactoryProducer(
        module, configProvider.get(), contextProvider.get());
  }

  /**
   * Just stores the providers. Resolution of Configuration and Context waits for get().
   */
  public static InAppModule_InAppInboxRequestFactoryProducerFactory create(
      InAppModule module,
      Provider<Configuration> configProvider,
      Provider<Context> contextProvider) {
    return new InAppModule_InAppInboxRequestFactoryProducerFactory(
        module, configProvider, contextProvider);
  }

  /**
   * The Context is passed even though this producer's constructor does not take it. The module
   * method uses it only to read the device ID.
   */
  public static InAppInboxRequestFactoryProducer inAppInboxRequestFactoryProducer(
      InAppModule instance, Configuration configuration, Context context) {
    // A null from the module method stops here as a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.inAppInboxRequestFactoryProducer(configuration, context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
