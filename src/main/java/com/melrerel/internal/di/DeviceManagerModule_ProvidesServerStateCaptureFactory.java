/*
 * Lets a component build the ServerProxyDeviceCommandStore through
 * DeviceManagerModule.providesServerStateCapture. The factory holds eight providers: context,
 * network manager, event bus, request factory producer, persistence, two snapshots and an SSL
 * socket factory. On get() it resolves them in that fixed order and passes them to the static
 * helper, which calls the module and rejects a null result. The two snapshot providers share one
 * type and differ only by position, so their order in the constructor, in create and in get must
 * stay aligned with the module method.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class DeviceManagerModule_ProvidesServerStateCaptureFactory implements Factory<ServerProxyDeviceCommandStore> {
    private final DeviceManagerModule module;
    private final Provider<Context> contextProvider;
    private final Provider<NetworkManager> networkManagerProvider;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider;
    private final Provider<Persistence> persistenceProvider;
    /**
     * This provider must supply the "ServerProxyDeviceCommandStore" snapshot, which is keyed
     * "ServerProxyCommandStore", because it fills the module's deviceCapture parameter.
     */
    private final Provider<DevicePersistentSnapshot> deviceCaptureProvider;
    /**
     * This provider must supply the "DeviceCommandStore" snapshot, keyed "DeviceRealState",
     * because it fills stateCapture. With the component's singleton scoping, this is the same
     * instance the device manager receives.
     */
    private final Provider<DevicePersistentSnapshot> stateCaptureProvider;
    private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

    public DeviceManagerModule_ProvidesServerStateCaptureFactory(
            DeviceManagerModule module,
            Provider<Context> contextProvider,
            Provider<NetworkManager> networkManagerProvider,
            Provider<EventBus> eventBusProvider,
            Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider,
            Provider<Persistence> persistenceProvider,
            Provider<DevicePersistentSnapshot> deviceCaptureProvider,
            Provider<DevicePersistentSnapshot> stateCaptureProvider,
            Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.networkManagerProvider = networkManagerProvider;
        this.eventBusProvider = eventBusProvider;
        this.requestFactoryProducerProvider = requestFactoryProducerProvider;
        this.persistenceProvider = persistenceProvider;
        this.deviceCaptureProvider = deviceCaptureProvider;
        this.stateCaptureProvider = stateCaptureProvider;
        this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    }

    @Override
    public ServerProxyDeviceCommandStore get() {
        // Resolving the request factory producer and the snapshots may build them on the first
        // call. If the component did not scope these providers, each call here would produce a
        // command store with its own fresh dependencies.
        return providesServerStateCapture(
                module,
                contextProvider.get(),
                networkManagerProvider.get(),
                eventBusProvider.get(),
                requestFactoryProducerProvider.get(),
                persistenceProvider.get(),
                deviceCaptureProvider.get(),
                stateCaptureProvider.get(),
                sslSocketFactoryProvider.get());
    }

    public static DeviceManagerModule_ProvidesServerStateCaptureFactory create(
            DeviceManagerModule module,
            Provider<Context> contextProvider,
            Provider<NetworkManager> networkManagerProvider,
            Provider<EventBus> eventBusProvider,
            Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider,
            Provider<Persistence> persistenceProvider,
            Provider<DevicePersistentSnapshot> deviceCaptureProvider,
            Provider<DevicePersistentSnapshot> stateCaptureProvider,
            Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        // Argument order matches the constructor exactly; swapping the two snapshot providers
        // would still compile, because they share one type.
        return new DeviceManagerModule_ProvidesServerStateCaptureFactory(
                module,
                contextProvider,
                networkManagerProvider,
                eventBusProvider,
                requestFactoryProducerProvider,
                persistenceProvider,
                deviceCaptureProvider,
                stateCaptureProvider,
                sslSocketFactoryProvider);
    }

    public static ServerProxyDeviceCommandStore providesServerStateCapture(
            DeviceManagerModule instance,
            Context context,
            NetworkManager networkManager,
            EventBus eventBus,
            NetworkRequestFactoryProducer requestFactoryProducer,
            Persistence persistence,
            DevicePersistentSnapshot deviceCapture,
            DevicePersistentSnapshot stateCapture,
            SSLSocketFactory sslSocketFactory) {
        // A null from the module surfaces here as a NullPointerException with this message.
        return Preconditions.checkNotNull(
                instance.providesServerStateCapture(
                        context,
                        networkManager,
                        eventBus,
                        requestFactoryProducer,
                        persistence,
                        deviceCapture,
                        stateCapture,
                        sslSocketFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
