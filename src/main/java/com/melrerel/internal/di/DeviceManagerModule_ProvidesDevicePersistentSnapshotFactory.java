/*
 * Lets a component obtain the "DeviceCommandStore" snapshot by resolving Persistence and passing
 * it to DeviceManagerModule.providesDevicePersistentSnapshot. The static helper refuses a null
 * result, and each get() builds a new snapshot unless the component caches it.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceManagerModule_ProvidesDevicePersistentSnapshotFactory implements Factory<DevicePersistentSnapshot> {
    private final DeviceManagerModule module;
    private final Provider<Persistence> persistenceProvider;

    public DeviceManagerModule_ProvidesDevicePersistentSnapshotFactory(
            DeviceManagerModule module,
            Provider<Persistence> persistenceProvider) {
        this.module = module;
        this.persistenceProvider = persistenceProvider;
    }

    @Override
    public DevicePersistentSnapshot get() {
        // Every call resolves Persistence again and creates a snapshot bound to the
        // "DeviceRealState" key.
        return providesDevicePersistentSnapshot(
                module,
                persistenceProvider.get());
    }

    public static DeviceManagerModule_ProvidesDevicePersistentSnapshotFactory create(
            DeviceManagerModule module,
            Provider<Persistence> persistenceProvider) {
        return new DeviceManagerModule_ProvidesDevicePersistentSnapshotFactory(
                module,
                persistenceProvider);
    }

    public static DevicePersistentSnapshot providesDevicePersistentSnapshot(
            DeviceManagerModule instance,
            Persistence persistence) {
        // Throws NullPointerException with this message if the module ever returns null.
        return Preconditions.checkNotNull(
                instance.providesDevicePersistentSnapshot(persistence),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
