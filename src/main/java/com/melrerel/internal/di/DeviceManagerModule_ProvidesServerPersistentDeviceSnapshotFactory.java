/*
 * Lets a component obtain the "ServerProxyDeviceCommandStore" snapshot by resolving Persistence
 * and calling DeviceManagerModule.providesServerPersistentDeviceSnapshot. Its structure matches
 * the other snapshot factory, and only the module method it calls differs.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceManagerModule_ProvidesServerPersistentDeviceSnapshotFactory implements Factory<DevicePersistentSnapshot> {
    private final DeviceManagerModule module;
    private final Provider<Persistence> persistenceProvider;

    public DeviceManagerModule_ProvidesServerPersistentDeviceSnapshotFactory(
            DeviceManagerModule module,
            Provider<Persistence> persistenceProvider) {
        this.module = module;
        this.persistenceProvider = persistenceProvider;
    }

    @Override
    public DevicePersistentSnapshot get() {
        // Every call resolves Persistence again and creates a snapshot bound to the
        // "ServerProxyCommandStore" key.
        return providesServerPersistentDeviceSnapshot(
                module,
                persistenceProvider.get());
    }

    public static DeviceManagerModule_ProvidesServerPersistentDeviceSnapshotFactory create(
            DeviceManagerModule module,
            Provider<Persistence> persistenceProvider) {
        return new DeviceManagerModule_ProvidesServerPersistentDeviceSnapshotFactory(
                module,
                persistenceProvider);
    }

    public static DevicePersistentSnapshot providesServerPersistentDeviceSnapshot(
            DeviceManagerModule instance,
            Persistence persistence) {
        // Throws NullPointerException with this message if the module returns null, so callers
        // never receive a missing snapshot.
        return Preconditions.checkNotNull(
                instance.providesServerPersistentDeviceSnapshot(persistence),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
