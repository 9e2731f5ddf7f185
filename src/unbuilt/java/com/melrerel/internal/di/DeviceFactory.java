/*
 * Builds a DeviceManager for injection from a Context, an EventBus, a RegistrationProcessor and
 * two command stores, all taken from providers and passed to DeviceModule.provideDeviceManager.
 * Control runs from get() through createDevice into a static helper that resolves the providers,
 * then into a static provide method that checks the module result for null. The secondary store is
 * of the ServerProxyCommandStore type that CommandQueueFactory builds, and the primary store is a
 * DeviceStateStore. Each get() repeats the full resolution, since the factory holds no instance.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.commandstore.DeviceStateStore;
import com.melrerel.internal.commandstore.ServerProxyCommandStore;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.device.RegistrationProcessor;
import com.melrerel.internal.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceFactory implements Factory<DeviceManager> {
    private final DeviceModule appModule;

    private final Provider<Context> contextProvider;

    private final Provider<EventBus> eventBusProvider;

    private final Provider<RegistrationProcessor> registrationProcessorProvider;

    /**
     * Supplies the DeviceStateStore given to the module as primaryCommandStore.
     */
    private final Provider<DeviceStateStore> primaryCommandStoreProvider;

    /**
     * Supplies the ServerProxyCommandStore given to the module as secondaryCommandStore; its type
     * differs from the primary store's.
     */
    private final Provider<ServerProxyCommandStore> secondaryCommandStoreProvider;

    public DeviceFactory(DeviceModule appModule, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<RegistrationProcessor> registrationProcessorProvider, Provider<DeviceStateStore> primaryCommandStoreProvider, Provider<ServerProxyCommandStore> secondaryCommandStoreProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
        this.eventBusProvider = eventBusProvider;
        this.registrationProcessorProvider = registrationProcessorProvider;
        this.primaryCommandStoreProvider = primaryCommandStoreProvider;
        this.secondaryCommandStoreProvider = secondaryCommandStoreProvider;
    }

    /**
     * Delegates straight to createDevice, so get() and createDevice behave identically.
     */
    @Override
    public DeviceManager get() {
        return createDevice();
    }

    public DeviceManager createDevice() {
        return createDeviceFromProviders(appModule, contextProvider, eventBusProvider, registrationProcessorProvider, primaryCommandStoreProvider, secondaryCommandStoreProvider);
    }

    public static DeviceManager createDeviceFromProviders(DeviceModule deviceModule, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<RegistrationProcessor> registrationProcessorProvider, Provider<DeviceStateStore> primaryCommandStoreProvider, Provider<ServerProxyCommandStore> secondaryCommandStoreProvider) {
        // Providers are resolved left to right, context first and secondary store last; resolving
        // the secondary store may in turn resolve another DeviceStateStore and the network
        // dependencies of CommandQueueFactory.
        return provideDevice(deviceModule, contextProvider.get(), eventBusProvider.get(), registrationProcessorProvider.get(), primaryCommandStoreProvider.get(), secondaryCommandStoreProvider.get());
    }

    /**
     * Static counterpart of the constructor that resolves nothing until get().
     */
    public static DeviceFactory create(DeviceModule appModule, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<RegistrationProcessor> registrationProcessorProvider, Provider<DeviceStateStore> primaryCommandStoreProvider, Provider<ServerProxyCommandStore> secondaryCommandStoreProvider) {
        return new DeviceFactory(appModule, contextProvider, eventBusProvider, registrationProcessorProvider, primaryCommandStoreProvider, secondaryCommandStoreProvider);
    }

    public static DeviceManager provideDevice(DeviceModule instance, Context context, EventBus eventBus, RegistrationProcessor registrationProcessor, DeviceStateStore primaryCommandStore, ServerProxyCommandStore secondaryCommandStore) {
        // Throws a NullPointerException with this message if the module returns null, so callers
        // never receive a null DeviceManager.
        return Preconditions.checkNotNull(instance.provideDeviceManager(context, eventBus, registrationProcessor, primaryCommandStore, secondaryCommandStore), "Cannot return null from a non-@Nullable @Provides method");
    }
}
