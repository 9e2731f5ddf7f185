/*
 * Builds an ApxRequestFactoryProducer for injection by pulling an SdkConfig and a Context from
 * providers and passing them to InAppModule.provideApxRequestFactoryProducer. Control runs from
 * get() through createApxRequestFactoryProducer into the static helper that resolves both
 * providers, then into the static provide method that calls the module. The factory keeps no
 * instance of its own, so each get() builds a new producer.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.api.apx.ApxRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApxRequestFactoryProducerFactory implements Factory<ApxRequestFactoryProducer> {
    private final InAppModule inAppModule;

    /**
     * Resolved anew on every get(); the module reads serverUrl and sdkKey from the config it
     * yields.
     */
    private final Provider<SdkConfig> appConfigProvider;

    private final Provider<Context> contextProvider;

    public ApxRequestFactoryProducerFactory(InAppModule inAppModule, Provider<SdkConfig> appConfigProvider, Provider<Context> contextProvider) {
        this.inAppModule = inAppModule;
        this.appConfigProvider = appConfigProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public ApxRequestFactoryProducer get() {
        return createApxRequestFactoryProducer();
    }

    public ApxRequestFactoryProducer createApxRequestFactoryProducer() {
        return createApxRequestFactoryProducerFromProviders(inAppModule, appConfigProvider, contextProvider);
    }

    public static ApxRequestFactoryProducer createApxRequestFactoryProducerFromProviders(
            InAppModule inAppModule,
            Provider<SdkConfig> appConfigProvider,
            Provider<Context> contextProvider) {

        // Arguments are evaluated left to right, so the config provider is resolved before the
        // context provider.
        return provideApxRequestFactoryProducerFromConfig(inAppModule, appConfigProvider.get(), contextProvider.get());
    }

    public static ApxRequestFactoryProducerFactory create(InAppModule inAppModule, Provider<SdkConfig> appConfigProvider, Provider<Context> contextProvider) {
        return new ApxRequestFactoryProducerFactory(inAppModule, appConfigProvider, contextProvider);
    }

    public static ApxRequestFactoryProducer provideApxRequestFactoryProducerFromConfig(InAppModule instance, SdkConfig appConfig, Context context) {
        // checkNotNull throws a NullPointerException carrying this message if the module returns
        // null; the module method shown always returns a newly constructed producer.
        return Preconditions.checkNotNull(instance.provideApxRequestFactoryProducer(appConfig, context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
