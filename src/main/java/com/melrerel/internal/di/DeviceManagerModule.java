/*
 * Declares how the device layer's objects are built and wired for injection. It provides a
 * registration processor, two persistent snapshots kept apart by their @Named qualifier, a
 * server-proxy command store that reads both snapshots, and a device manager built on top of them.
 * Every provider is @Singleton, so within one component each object is built once and shared. As a
 * result, the device manager and the command store receive the same "DeviceCommandStore" snapshot
 * instance. The request factory producer is built from configuration plus a device id that is read
 * when the producer is provided.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.device.DeviceIdProducer;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.device.RegistrationProcessor;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.Persistence;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@Module
public class DeviceManagerModule {

    @Singleton
    @Provides
    public DeviceManager providesDeviceManager(
            Context context,
            EventBus eventBus,
            RegistrationProcessor registrationProcessor,
            @Named("DeviceCommandStore") DevicePersistentSnapshot deviceCapture,
            ServerProxyDeviceCommandStore serverProxyCaptureManager) {
        // The registration processor and the command store arrive already built, so asking for the
        // manager first builds both of them and their own dependencies.
        return new DeviceManager(
                context,
                eventBus,
                registrationProcessor,
                deviceCapture,
                serverProxyCaptureManager
        );
    }

    @Singleton
    @Provides
    @Named("DeviceCommandStore")
    DevicePersistentSnapshot providesDevicePersistentSnapshot(Persistence persistence) {
        // The qualifier "DeviceCommandStore" maps to the storage key "DeviceRealState". The two
        // snapshot providers differ only in this key, so changing either string points that
        // snapshot at different stored data.
        return new DevicePersistentSnapshot(persistence, "DeviceRealState");
    }

    @Singleton
    @Provides
    ServerProxyDeviceCommandStore providesServerStateCapture(
            Context context,
            NetworkManager networkManager,
            EventBus eventBus,
            NetworkRequestFactoryProducer requestFactoryProducer,
            Persistence persistence,
            @Named("ServerProxyDeviceCommandStore") DevicePersistentSnapshot deviceCapture,
            @Named("DeviceCommandStore") DevicePersistentSnapshot stateCapture,
            SSLSocketFactory sslSocketFactory) {
        // deviceCapture is the "ServerProxyDeviceCommandStore" snapshot and stateCapture is the
        // "DeviceCommandStore" one, which is the same instance the device manager receives.
        // Swapping the two arguments would swap which stored key each role reads.
        return new ServerProxyDeviceCommandStore(
                context,
                networkManager,
                eventBus,
                requestFactoryProducer,
                persistence,
                deviceCapture,
                stateCapture,
                sslSocketFactory);
    }

    @Singleton
    @Provides
    @Named("ServerProxyDeviceCommandStore")
    DevicePersistentSnapshot providesServerPersistentDeviceSnapshot(Persistence persistence) {
        // The key "ServerProxyCommandStore" keeps this snapshot's data separate from the
        // "DeviceRealState" snapshot, although both go through the same Persistence.
        return new DevicePersistentSnapshot(persistence, "ServerProxyCommandStore");
    }

    @Singleton
    @Provides
    public RegistrationProcessor getRegistrationProcessor(
            EventBus eventBus,
            NetworkManager networkManager,
            NetworkRequestFactoryProducer networkRequestProducer,
            SSLSocketFactory sslSocketFactory) {
        return new RegistrationProcessor(eventBus,
                networkManager,
                networkRequestProducer,
                sslSocketFactory);
    }

    @Singleton
    @Provides
    public MelrerelDeviceRequestFactoryProducer networkRequestFactoryProducer(Configuration config, Context context) {
        // Because the provider is @Singleton, the id is read once per component. The producer
        // keeps the id together with the base URL and SDK key taken from configuration.
        String deviceId = DeviceIdProducer.getId(context);

        return new MelrerelDeviceRequestFactoryProducer(config.baseUrl, config.sdkKey, deviceId);
    }
}
