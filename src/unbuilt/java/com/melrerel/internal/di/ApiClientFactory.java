/*
 * Supplies ApxRequestFactoryProducer objects to a component from a DeviceModule plus SdkConfig and
 * Context providers. get() runs createApiClient, which pulls one value from each provider and
 * passes them to provideApiClient; that method calls DeviceModule.provideApiClient and throws if
 * the module returns null. Nothing is cached here, so the components wrap this factory in
 * DoubleCheck to share one instance.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.api.request.ApxRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiClientFactory implements Factory<ApxRequestFactoryProducer> {
  private final DeviceModule module;
  private final Provider<SdkConfig> configProvider;
  private final Provider<Context> contextProvider;

  public ApiClientFactory(DeviceModule module, Provider<SdkConfig> configProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.contextProvider = contextProvider;
  }

  public ApxRequestFactoryProducer createApiClient() {
    return createFromProviders(this.module, this.configProvider, this.contextProvider);
  }

  /**
   * Each call reads both providers again; the components pass DoubleCheck-wrapped providers, so
   * repeat calls see the same config and context.
   */
  public static ApxRequestFactoryProducer createFromProviders(DeviceModule module, Provider<SdkConfig> configProvider, Provider<Context> contextProvider) {
    return provideApiClient(module, (SdkConfig)configProvider.get(), (Context)contextProvider.get());
  }

  /**
   * Used by the components' initialize methods. It only stores the providers, so nothing is built
   * until get().
   */
  public static ApiClientFactory create(DeviceModule module, Provider<SdkConfig> configProvider, Provider<Context> contextProvider) {
    return new ApiClientFactory(module, configProvider, contextProvider);
  }

  public static ApxRequestFactoryProducer provideApiClient(DeviceModule module, SdkConfig sdkConfig, Context context) {
    return (ApxRequestFactoryProducer)Preconditions.checkNotNull( module.provideApiClient(sdkConfig, context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ApxRequestFactoryProducer get() {
    return this.createApiClient();
  }
}
