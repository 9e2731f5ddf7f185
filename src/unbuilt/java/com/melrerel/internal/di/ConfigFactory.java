/*
 * Hands out the SdkConfig held by a ConfigModule. get() and createConfig() go through the static
 * createConfig to proxyProvideConfig, which calls provideConfig and throws NullPointerException if
 * the module holds null.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.SdkConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigFactory implements Factory<SdkConfig> {
  private final ConfigModule module;

  public ConfigFactory(
      ConfigModule module
  ) {
    this.module = module;
  }

  @Override
  public SdkConfig get() {
    return createConfig(module);
  }

  public SdkConfig createConfig() {
    return createConfig(module);
  }

  public static SdkConfig createConfig(
      ConfigModule module
  ) {
    return proxyProvideConfig(module);
  }

  public static ConfigFactory create(ConfigModule module) {
    return new ConfigFactory(module);
  }

  public static SdkConfig proxyProvideConfig(
      ConfigModule instance
  ) {
    // ConfigModule returns the object given to its constructor, so a module built with null fails
    // here on every call rather than at construction.
    return Preconditions.checkNotNull(
        instance.provideConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
