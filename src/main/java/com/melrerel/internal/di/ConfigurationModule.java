/*
 * Hands the component the Configuration passed to this constructor, so every injection point in
 * that component sees the one object the caller supplied.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.Configuration;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ConfigurationModule {

    private final Configuration configuration;

    public ConfigurationModule(Configuration configuration) {
        this.configuration = configuration;
    }

    @Provides
    @Singleton
    public Configuration providesConfiguration() {
        return configuration;
    }
}
