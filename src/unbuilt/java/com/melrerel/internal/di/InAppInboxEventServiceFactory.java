package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.api.InAppInboxRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

/**
 * Builds an InAppInboxEventService. It needs DeviceManager, so every get() also calls the
 * DeviceManager provider along with the other five.
 */
public final class InAppInboxEventServiceFactory implements Factory<InAppInboxEventService> {
    private final InAppModule inAppModule;

    private final Provider<Context> contextProvider;

    private final Provider<DeviceManager> deviceInfoProvider;

    private final Provider<EventBus> eventBusProvider;

    private final Provider<NetworkManager> networkManagerProvider;

    private final Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider;

    private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

    /**
     * Only stores the six providers. Nothing is resolved here, so the dependencies need not exist
     * yet when this factory is created.
     */
    public InAppInboxEventServiceFactory(InAppModule inAppModule, Provider<Context> contextProvider, Provider<DeviceManager> deviceInfoProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        this.inAppModule = inAppModule;
        this.contextProvider = contextProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.eventBusProvider = eventBusProvider;
        this.networkManagerProvider = networkManagerProvider;
        this.inAppInboxRequestFactoryProducerProvider = inAppInboxRequestFactoryProducerProvider;
        this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    }

    @Override
    public InAppInboxEventService get() {
        return createInAppInboxEventService();
    }

    public InAppInboxEventService createInAppInboxEventService() {
        return createInAppInboxEventServiceFromProviders(inAppModule, contextProvider, deviceInfoProvider, eventBusProvider, networkManagerProvider, inAppInboxRequestFactoryProducerProvider, sslSocketFactoryProvider);
    }

    /**
     * All six providers resolve on every call, in parameter order. An exception from any of them
     * stops creation before the module runs.
     */
    public static InAppInboxEventService createInAppInboxEventServiceFromProviders(InAppModule inAppModule, Provider<Context> contextProvider, Provider<DeviceManager> deviceInfoProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        return provideInAppInboxEventService(inAppModule, contextProvider.get(), deviceInfoProvider.get(), eventBusProvider.get(), networkManagerProvider.get(), inAppInboxRequestFactoryProducerProvider.get(), sslSocketFactoryProvider.get());
    }

    public static InAppInboxEventServiceFactory create(InAppModule inAppModule, Provider<Context> contextProvider, Provider<DeviceManager> deviceInfoProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        return new InAppInboxEventServiceFactory(inAppModule, contextProvider, deviceInfoProvider, eventBusProvider, networkManagerProvider, inAppInboxRequestFactoryProducerProvider, sslSocketFactoryProvider);
    }

    /**
     * The six argument types are all distinct, so swapped arguments fail to compile. A null
     * service from the module raises NullPointerException with the given message.
     */
    public static InAppInboxEventService provideInAppInboxEventService(InAppModule instance, Context context, DeviceManager deviceInfo, EventBus eventBus, NetworkManager networkManager, InAppInboxRequestFactoryProducer inAppInboxRequestFactoryProducer, SSLSocketFactory sslSocketFactory) {
        return Preconditions.checkNotNull(instance.provideInAppInboxEventService(context, deviceInfo, eventBus, networkManager, inAppInboxRequestFactoryProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
