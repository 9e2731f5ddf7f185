/*
 * Builds a ServerProxyCommandStore for injection by resolving six providers and handing the
 * results, with the DeviceModule instance, to provideServerProxyDeviceCommandStore. Control runs
 * from get() through createCommandQueue into a static helper that resolves the providers, then
 * into a static provide method that calls the module and rejects a null result. Nothing is cached
 * here, so each get() resolves every provider again and asks the module for a fresh store. The
 * store depends on a DeviceStateStore, the type that PrimaryCommandStoreFactory and
 * SecondaryCommandStoreFactory produce.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.commandstore.DeviceStateStore;
import com.melrerel.internal.commandstore.ServerProxyCommandStore;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class CommandQueueFactory implements Factory<ServerProxyCommandStore> {
    private final DeviceModule appModule;

    private final Provider<NetworkManager> networkManagerProvider;

    private final Provider<EventBus> eventBusProvider;

    private final Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider;

    private final Provider<Persistence> persistenceProvider;

    /**
     * Supplies the DeviceStateStore passed to the module as its primaryCommandStore argument.
     */
    private final Provider<DeviceStateStore> primaryCommandStoreProvider;

    /**
     * Supplies the SSLSocketFactory passed through to the store unchanged.
     */
    private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

    public CommandQueueFactory(DeviceModule appModule, Provider<NetworkManager> networkManagerProvider, Provider<EventBus> eventBusProvider, Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider, Provider<Persistence> persistenceProvider, Provider<DeviceStateStore> primaryCommandStoreProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        this.appModule = appModule;
        this.networkManagerProvider = networkManagerProvider;
        this.eventBusProvider = eventBusProvider;
        this.networkRequestFactoryProducerProvider = networkRequestFactoryProducerProvider;
        this.persistenceProvider = persistenceProvider;
        this.primaryCommandStoreProvider = primaryCommandStoreProvider;
        this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    }

    /**
     * Every call re-enters the whole chain below, so repeated calls call the module method again
     * rather than reuse a result.
     */
    @Override
    public ServerProxyCommandStore get() {
        return createCommandQueue();
    }

    public ServerProxyCommandStore createCommandQueue() {
        // Passes the providers themselves, not their values, so nothing is resolved until the
        // static helper runs.
        return createCommandQueueFromProviders(appModule, networkManagerProvider, eventBusProvider, networkRequestFactoryProducerProvider, persistenceProvider, primaryCommandStoreProvider, sslSocketFactoryProvider);
    }

    public static ServerProxyCommandStore createCommandQueueFromProviders(DeviceModule deviceModule, Provider<NetworkManager> networkManagerProvider, Provider<EventBus> eventBusProvider, Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider, Provider<Persistence> persistenceProvider, Provider<DeviceStateStore> primaryCommandStoreProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        // All six providers are resolved here in argument order, network manager first and SSL
        // socket factory last; if one throws, none after it is resolved and the module is never
        // called.
        return provideCommandQueue(deviceModule, networkManagerProvider.get(), eventBusProvider.get(), networkRequestFactoryProducerProvider.get(), persistenceProvider.get(), primaryCommandStoreProvider.get(), sslSocketFactoryProvider.get());
    }

    /**
     * Static counterpart of the constructor; it only stores the providers and resolves none of
     * them until get() is called.
     */
    public static CommandQueueFactory create(DeviceModule appModule, Provider<NetworkManager> networkManagerProvider, Provider<EventBus> eventBusProvider, Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider, Provider<Persistence> persistenceProvider, Provider<DeviceStateStore> primaryCommandStoreProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        return new CommandQueueFactory(appModule, networkManagerProvider, eventBusProvider, networkRequestFactoryProducerProvider, persistenceProvider, primaryCommandStoreProvider, sslSocketFactoryProvider);
    }

    public static ServerProxyCommandStore provideCommandQueue(DeviceModule instance, NetworkManager networkManager, EventBus eventBus, NetworkRequestFactoryProducer networkRequestFactoryProducer, Persistence persistence, DeviceStateStore primaryCommandStore, SSLSocketFactory sslSocketFactory) {
        // A null from the module method raises a NullPointerException with this message instead of
        // reaching the code that injects the store.
        return Preconditions.checkNotNull(instance.provideServerProxyDeviceCommandStore(networkManager, eventBus, networkRequestFactoryProducer, persistence, primaryCommandStore, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
