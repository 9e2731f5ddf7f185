/*
 * Builds a DMCDeviceRequestFactoryProducer for injection by pulling an SdkConfig and a Context
 * from providers and passing them to InAppModule.provideDmcDeviceRequestFactoryProducer. Control
 * runs from get() through createDmcRequestFactoryProducer into the static helper that resolves the
 * providers, then into the static provide method. The module builds the producer from the context,
 * cepURL, sdkKey and a device id, and it feeds both InAppService and InAppEventService.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DmcRequestFactoryProducerFactory implements Factory<DMCDeviceRequestFactoryProducer> {
    private final InAppModule inAppModule;

    /**
     * Resolved on each get(); only cepURL and sdkKey are read from it by the module.
     */
    private final Provider<SdkConfig> appConfigProvider;

    private final Provider<Context> contextProvider;

    public DmcRequestFactoryProducerFactory(InAppModule inAppModule, Provider<SdkConfig> appConfigProvider, Provider<Context> contextProvider) {
        this.inAppModule = inAppModule;
        this.appConfigProvider = appConfigProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public DMCDeviceRequestFactoryProducer get() {
        return createDmcRequestFactoryProducer();
    }

    public DMCDeviceRequestFactoryProducer createDmcRequestFactoryProducer() {
        return createDmcRequestFactoryProducerFromProviders(inAppModule, appConfigProvider, contextProvider);
    }

    public static DMCDeviceRequestFactoryProducer createDmcRequestFactoryProducerFromProviders(
            InAppModule inAppModule,
            Provider<SdkConfig> appConfigProvider,
            Provider<Context> contextProvider) {

        // Config is resolved before context because arguments are evaluated left to right.
        return provideDmcRequestFactoryProducer(inAppModule, appConfigProvider.get(), contextProvider.get());
    }

    public static DmcRequestFactoryProducerFactory create(InAppModule inAppModule, Provider<SdkConfig> appConfigProvider, Provider<Context> contextProvider) {
        return new DmcRequestFactoryProducerFactory(inAppModule, appConfigProvider, contextProvider);
    }

    public static DMCDeviceRequestFactoryProducer provideDmcRequestFactoryProducer(InAppModule instance, SdkConfig appConfig, Context context) {
        // Throws a NullPointerException with this message if the module returns null; the shown
        // module method always constructs a new producer.
        return Preconditions.checkNotNull(instance.provideDmcDeviceRequestFactoryProducer(appConfig, context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
