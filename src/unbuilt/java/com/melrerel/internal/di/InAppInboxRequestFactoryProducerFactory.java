package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.inapp.api.InAppInboxRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the inbox request producer through InAppModule. No instance is held, so every get()
 * builds a new producer with a freshly read device id.
 */
public final class InAppInboxRequestFactoryProducerFactory implements Factory<InAppInboxRequestFactoryProducer> {
    private final InAppModule inAppModule;

    private final Provider<SdkConfig> appConfigProvider;

    private final Provider<Context> contextProvider;

    public InAppInboxRequestFactoryProducerFactory(InAppModule inAppModule, Provider<SdkConfig> appConfigProvider, Provider<Context> contextProvider) {
        this.inAppModule = inAppModule;
        this.appConfigProvider = appConfigProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public InAppInboxRequestFactoryProducer get() {
        return createInAppInboxRequestFactoryProducer();
    }

    public InAppInboxRequestFactoryProducer createInAppInboxRequestFactoryProducer() {
        return createInAppInboxRequestFactoryProducerFromProviders(inAppModule, appConfigProvider, contextProvider);
    }

    public static InAppInboxRequestFactoryProducer createInAppInboxRequestFactoryProducerFromProviders(
            InAppModule inAppModule,
            Provider<SdkConfig> appConfigProvider,
            Provider<Context> contextProvider) {

        // The config and Context providers are both resolved on each call, config first.
        return provideInAppInboxRequestFactoryProducer(inAppModule, appConfigProvider.get(), contextProvider.get());
    }

    public static InAppInboxRequestFactoryProducerFactory create(InAppModule inAppModule, Provider<SdkConfig> appConfigProvider, Provider<Context> contextProvider) {
        return new InAppInboxRequestFactoryProducerFactory(inAppModule, appConfigProvider, contextProvider);
    }

    /**
     * A null producer from the module raises NullPointerException with the given message.
     */
    public static InAppInboxRequestFactoryProducer provideInAppInboxRequestFactoryProducer(InAppModule instance, SdkConfig appConfig, Context context) {
        return Preconditions.checkNotNull(instance.provideInAppInboxRequestFactoryProducer(appConfig, context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
