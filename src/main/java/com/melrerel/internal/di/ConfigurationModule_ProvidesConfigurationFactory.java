/*
 * Bridges ConfigurationModule to Dagger's Factory. get() calls the static providesConfiguration,
 * which returns the module's stored Configuration and throws a NullPointerException if the module
 * was constructed with null, so a missing configuration surfaces at first use rather than at
 * construction.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.Configuration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigurationModule_ProvidesConfigurationFactory
    implements Factory<Configuration> {
  private final ConfigurationModule module;

  public ConfigurationModule_ProvidesConfigurationFactory(ConfigurationModule module) {
    this.module = module;
  }

  @Override
  public Configuration get() {
    return providesConfiguration(module);
  }

  public static ConfigurationModule_ProvidesConfigurationFactory create(
      ConfigurationModule module) {
    return new ConfigurationModule_ProvidesConfigurationFactory(module);
  }

  public static Configuration providesConfiguration(ConfigurationModule instance) {
    return Preconditions.checkNotNull(
        instance.providesConfiguration(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
