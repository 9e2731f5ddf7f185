/*
 * Builds a DeviceStateStore for injection by resolving a Persistence and passing it to
 * DeviceModule.provideServerProxyCommandStore. Control runs from get() through
 * createSecondaryCommandStore into a static helper that resolves the provider, then into a static
 * provide method that rejects null. Its result type matches PrimaryCommandStoreFactory's, but it
 * is obtained through a different module method. No instance is cached, so each get() calls the
 * module again.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.commandstore.DeviceStateStore;
import com.melrerel.internal.persistence.Persistence;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SecondaryCommandStoreFactory implements Factory<DeviceStateStore> {
    private final DeviceModule appModule;

    private final Provider<Persistence> persistenceProvider;

    public SecondaryCommandStoreFactory(DeviceModule appModule, Provider<Persistence> persistenceProvider) {
        this.appModule = appModule;
        this.persistenceProvider = persistenceProvider;
    }

    @Override
    public DeviceStateStore get() {
        // Every call re-resolves the persistence provider and asks the module for a new store.
        return createSecondaryCommandStore();
    }

    public DeviceStateStore createSecondaryCommandStore() {
        return createSecondaryCommandStoreFromProvider(appModule, persistenceProvider);
    }

    public static DeviceStateStore createSecondaryCommandStoreFromProvider(DeviceModule deviceModule, Provider<Persistence> persistenceProvider) {
        // Resolving the provider is deferred to this point, so constructing the factory never
        // touches Persistence.
        return provideSecondaryCommandStore(deviceModule, persistenceProvider.get());
    }

    public static SecondaryCommandStoreFactory create(DeviceModule appModule, Provider<Persistence> persistenceProvider) {
        return new SecondaryCommandStoreFactory(appModule, persistenceProvider);
    }

    public static DeviceStateStore provideSecondaryCommandStore(DeviceModule instance, Persistence persistence) {
        // Throws a NullPointerException with this message if the module method returns null.
        return Preconditions.checkNotNull(instance.provideServerProxyCommandStore(persistence), "Cannot return null from a non-@Nullable @Provides method");
    }
}
