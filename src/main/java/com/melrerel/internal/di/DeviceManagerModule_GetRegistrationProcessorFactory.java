/*
 * Adapts DeviceManagerModule.getRegistrationProcessor to Dagger's Factory interface so a component
 * can build a RegistrationProcessor on demand. The constructor, or create, stores the module and
 * one Provider per dependency. get() pulls a value from each provider and passes them to the
 * static helper, which calls the module and rejects a null result. The factory keeps no instance
 * itself, so the single-instance behaviour comes only from how the component wraps it.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.device.RegistrationProcessor;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class DeviceManagerModule_GetRegistrationProcessorFactory implements Factory<RegistrationProcessor> {
    private final DeviceManagerModule module;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<NetworkManager> networkManagerProvider;
    private final Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;
    private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

    public DeviceManagerModule_GetRegistrationProcessorFactory(
            DeviceManagerModule module,
            Provider<EventBus> eventBusProvider,
            Provider<NetworkManager> networkManagerProvider,
            Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
            Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        this.module = module;
        this.eventBusProvider = eventBusProvider;
        this.networkManagerProvider = networkManagerProvider;
        this.networkRequestProducerProvider = networkRequestProducerProvider;
        this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    }

    @Override
    public RegistrationProcessor get() {
        // Each call asks every provider again, in the order event bus, network manager, request
        // producer, SSL factory. A provider that is not scoped hands out a new object each time.
        return getRegistrationProcessor(
                module,
                eventBusProvider.get(),
                networkManagerProvider.get(),
                networkRequestProducerProvider.get(), sslSocketFactoryProvider.get());
    }

    /**
     * Builds the same object as the constructor and takes the same arguments in the same order.
     */
    public static DeviceManagerModule_GetRegistrationProcessorFactory create(
            DeviceManagerModule module,
            Provider<EventBus> eventBusProvider,
            Provider<NetworkManager> networkManagerProvider,
            Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider,
            Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        return new DeviceManagerModule_GetRegistrationProcessorFactory(
                module,
                eventBusProvider,
                networkManagerProvider,
                networkRequestProducerProvider,
                sslSocketFactoryProvider);
    }

    public static RegistrationProcessor getRegistrationProcessor(
            DeviceManagerModule instance,
            EventBus eventBus,
            NetworkManager networkManager,
            NetworkRequestFactoryProducer networkRequestProducer,
            SSLSocketFactory sslSocketFactory) {
        // Preconditions.checkNotNull throws NullPointerException with this message if the module
        // method returns null, so a null never reaches an injection site.
        return Preconditions.checkNotNull(
                instance.getRegistrationProcessor(
                        eventBus,
                        networkManager,
                        networkRequestProducer,
                        sslSocketFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
