/*
 * Wraps DeviceManagerModule.networkRequestFactoryProducer as a Factory for
 * MelrerelDeviceRequestFactoryProducer. get() resolves the configuration and context providers and
 * passes them through the static helper. The helper delegates to the module and turns a null
 * result into a NullPointerException.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds MelrerelDeviceRequestFactoryProducer from config and context. Each get() calls the module,
 * which reads the device id again. Repeat reads happen only if the component does not cache the
 * result.
 */
public final class DeviceManagerModule_NetworkRequestFactoryProducerFactory implements Factory<MelrerelDeviceRequestFactoryProducer> {
    private final DeviceManagerModule module;
    private final Provider<Configuration> configProvider;
    private final Provider<Context> contextProvider;

    public DeviceManagerModule_NetworkRequestFactoryProducerFactory(
            DeviceManagerModule module,
            Provider<Configuration> configProvider,
            Provider<Context> contextProvider) {
        this.module = module;
        this.configProvider = configProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public MelrerelDeviceRequestFactoryProducer get() {
        // Configuration is resolved before context, matching the module method's parameter order.
        // Both are needed: the module takes the base URL and SDK key from the configuration and
        // the device id from the context.
        return networkRequestFactoryProducer(
                module,
                configProvider.get(),
                contextProvider.get());
    }

    public static DeviceManagerModule_NetworkRequestFactoryProducerFactory create(
            DeviceManagerModule module,
            Provider<Configuration> configProvider,
            Provider<Context> contextProvider) {
        // Same result as calling the constructor directly with these three arguments.
        return new DeviceManagerModule_NetworkRequestFactoryProducerFactory(
                module,
                configProvider,
                contextProvider);
    }

    public static MelrerelDeviceRequestFactoryProducer networkRequestFactoryProducer(
            DeviceManagerModule instance,
            Configuration config,
            Context context) {
        // A null from the module fails here with a NullPointerException instead of being injected.
        return Preconditions.checkNotNull(
                instance.networkRequestFactoryProducer(
                        config,
                        context),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
