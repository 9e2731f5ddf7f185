/*
 * Feeds an SdkConfig built elsewhere into the injection graph; provideConfig returns the same
 * stored reference on every call.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.SdkConfig;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ConfigModule {

    /**
     * Set once in the constructor and never reassigned. It may be null, which ConfigFactory then
     * rejects.
     */
    private final SdkConfig application;

    public ConfigModule(SdkConfig application) {
        this.application = application;
    }

    @Singleton
    @Provides
    public SdkConfig provideConfig() {
        return application;
    }

}
