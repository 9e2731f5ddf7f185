/*
 * Builds a DeviceStateStore for injection by resolving a Persistence and passing it to
 * DeviceModule.provideDeviceCommandStore. Control runs from get() through
 * createPrimaryCommandStore into a static helper that resolves the provider, then into a static
 * provide method that rejects a null result. Nothing is cached, so each get() calls the module
 * again. Its result type is the one CommandQueueFactory and DeviceFactory take as their primary
 * store.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.commandstore.DeviceStateStore;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrimaryCommandStoreFactory implements Factory<DeviceStateStore> {
    private final DeviceModule appModule;

    private final Provider<Persistence> persistenceProvider;

    public PrimaryCommandStoreFactory(DeviceModule appModule, Provider<Persistence> persistenceProvider) {
        this.appModule = appModule;
        this.persistenceProvider = persistenceProvider;
    }

    @Override
    public DeviceStateStore get() {
        // Each call repeats the chain below; no instance is kept in this factory.
        return createPrimaryCommandStore();
    }

    public DeviceStateStore createPrimaryCommandStore() {
        return createPrimaryCommandStoreFromProvider(appModule, persistenceProvider);
    }

    public static DeviceStateStore createPrimaryCommandStoreFromProvider(DeviceModule deviceModule, Provider<Persistence> persistenceProvider) {
        // The persistence provider is resolved here, only when a store is requested.
        return providePrimaryCommandStore(deviceModule, persistenceProvider.get());
    }

    public static PrimaryCommandStoreFactory create(DeviceModule appModule, Provider<Persistence> persistenceProvider) {
        return new PrimaryCommandStoreFactory(appModule, persistenceProvider);
    }

    public static DeviceStateStore providePrimaryCommandStore(DeviceModule instance, Persistence persistence) {
        // A null from the module raises a NullPointerException with this message rather than being
        // injected.
        return Preconditions.checkNotNull(instance.provideDeviceCommandStore(persistence), "Cannot return null from a non-@Nullable @Provides method");
    }
}
