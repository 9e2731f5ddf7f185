/*
 * Lets a component build a DeviceManager through DeviceManagerModule.providesDeviceManager. The
 * factory holds the module and five providers, one for each constructor dependency of the manager.
 * On get() it resolves all five and hands them to the static helper, which calls the module and
 * checks the result for null. Any sharing of the manager or of its inputs depends on the scoping
 * the component applies to these providers, not on this class.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.device.RegistrationProcessor;
import com.melrerel.internal.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceManagerModule_ProvidesDeviceManagerFactory implements Factory<DeviceManager> {
    private final DeviceManagerModule module;
    private final Provider<Context> contextProvider;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<RegistrationProcessor> registrationProcessorProvider;
    /**
     * The provider type carries no qualifier here. The component must pass the provider for the
     * "DeviceCommandStore" binding, because that is the snapshot the module method asks for.
     */
    private final Provider<DevicePersistentSnapshot> deviceCaptureProvider;
    private final Provider<ServerProxyDeviceCommandStore> serverProxyDeviceCommandStoreProvider;

    public DeviceManagerModule_ProvidesDeviceManagerFactory(
            DeviceManagerModule module,
            Provider<Context> contextProvider,
            Provider<EventBus> eventBusProvider,
            Provider<RegistrationProcessor> registrationProcessorProvider,
            Provider<DevicePersistentSnapshot> deviceCaptureProvider,
            Provider<ServerProxyDeviceCommandStore> serverProxyDeviceCommandStoreProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.eventBusProvider = eventBusProvider;
        this.registrationProcessorProvider = registrationProcessorProvider;
        this.deviceCaptureProvider = deviceCaptureProvider;
        this.serverProxyDeviceCommandStoreProvider = serverProxyDeviceCommandStoreProvider;
    }

    @Override
    public DeviceManager get() {
        // Resolving the registration processor and the command store providers may build those
        // objects and their own dependencies on the first call. Each later call repeats the
        // lookups, which only return shared objects if those providers are scoped.
        return providesDeviceManager(
                module,
                contextProvider.get(),
                eventBusProvider.get(),
                registrationProcessorProvider.get(),
                deviceCaptureProvider.get(),
                serverProxyDeviceCommandStoreProvider.get());
    }

    public static DeviceManagerModule_ProvidesDeviceManagerFactory create(
            DeviceManagerModule module,
            Provider<Context> contextProvider,
            Provider<EventBus> eventBusProvider,
            Provider<RegistrationProcessor> registrationProcessorProvider,
            Provider<DevicePersistentSnapshot> deviceCaptureProvider,
            Provider<ServerProxyDeviceCommandStore> serverProxyDeviceCommandStoreProvider) {
        // Takes the same six arguments as the constructor, in the same order.
        return new DeviceManagerModule_ProvidesDeviceManagerFactory(
                module,
                contextProvider,
                eventBusProvider,
                registrationProcessorProvider,
                deviceCaptureProvider,
                serverProxyDeviceCommandStoreProvider);
    }

    public static DeviceManager providesDeviceManager(
            DeviceManagerModule instance,
            Context context,
            EventBus eventBus,
            RegistrationProcessor registrationProcessor,
            DevicePersistentSnapshot deviceCapture,
            ServerProxyDeviceCommandStore serverProxyDeviceCommandStore) {
        // If the module returns null, the NullPointerException carries this message and the
        // manager is never handed out.
        return Preconditions.checkNotNull(
                instance.providesDeviceManager(
                        context,
                        eventBus,
                        registrationProcessor,
                        deviceCapture,
                        serverProxyDeviceCommandStore),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
