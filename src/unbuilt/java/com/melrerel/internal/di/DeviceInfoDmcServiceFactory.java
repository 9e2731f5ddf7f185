/*
 * Builds a DeviceInfoDMCService for injection by resolving a Context, EventBus, NetworkManager,
 * ApxRequestFactoryProducer and SSLSocketFactory and passing them to
 * InAppModule.provideDeviceInfoDmcService. That module method hands the five values, in the same
 * order, to the DeviceInfoDMCService constructor. Control runs from get() through
 * createDeviceInfoDmcService into a static helper that resolves the providers, then into a static
 * provide method that checks for null. The producer it needs is the type that
 * ApxRequestFactoryProducerFactory builds, which the module binds under the name
 * APXNetworkRequestFactoryProducer.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.api.apx.ApxRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class DeviceInfoDmcServiceFactory implements Factory<DeviceInfoDMCService> {
    private final InAppModule inAppModule;

    private final Provider<Context> contextProvider;

    private final Provider<EventBus> eventBusProvider;

    private final Provider<NetworkManager> networkManagerProvider;

    /**
     * Supplies the producer the module parameter expects under the
     * APXNetworkRequestFactoryProducer qualifier; it is built from serverUrl, sdkKey and a device
     * id.
     */
    private final Provider<ApxRequestFactoryProducer> apxRequestFactoryProducerProvider;

    /**
     * Supplies the SSLSocketFactory passed unchanged into the service constructor.
     */
    private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

    public DeviceInfoDmcServiceFactory(InAppModule inAppModule, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<ApxRequestFactoryProducer> apxRequestFactoryProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        this.inAppModule = inAppModule;
        this.contextProvider = contextProvider;
        this.eventBusProvider = eventBusProvider;
        this.networkManagerProvider = networkManagerProvider;
        this.apxRequestFactoryProducerProvider = apxRequestFactoryProducerProvider;
        this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    }

    /**
     * Each call resolves all providers again and constructs a new service; no result is kept here.
     */
    @Override
    public DeviceInfoDMCService get() {
        return createDeviceInfoDmcService();
    }

    public DeviceInfoDMCService createDeviceInfoDmcService() {
        return createDeviceInfoDmcServiceFromProviders(inAppModule, contextProvider, eventBusProvider, networkManagerProvider, apxRequestFactoryProducerProvider, sslSocketFactoryProvider);
    }

    public static DeviceInfoDMCService createDeviceInfoDmcServiceFromProviders(InAppModule inAppModule, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<ApxRequestFactoryProducer> apxRequestFactoryProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        // Providers are resolved in argument order, context first and SSL socket factory last;
        // resolving the producer provider can itself read SdkConfig and look up the device id.
        return provideDeviceInfoDmcService(inAppModule, contextProvider.get(), eventBusProvider.get(), networkManagerProvider.get(), apxRequestFactoryProducerProvider.get(), sslSocketFactoryProvider.get());
    }

    /**
     * Static counterpart of the constructor; it only stores the providers.
     */
    public static DeviceInfoDmcServiceFactory create(InAppModule inAppModule, Provider<Context> contextProvider, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<ApxRequestFactoryProducer> apxRequestFactoryProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
        return new DeviceInfoDmcServiceFactory(inAppModule, contextProvider, eventBusProvider, networkManagerProvider, apxRequestFactoryProducerProvider, sslSocketFactoryProvider);
    }

    public static DeviceInfoDMCService provideDeviceInfoDmcService(InAppModule instance, Context context, EventBus eventBus, NetworkManager networkManager, ApxRequestFactoryProducer apxRequestFactoryProducer, SSLSocketFactory sslSocketFactory) {
        // The module method shown always returns a new DeviceInfoDMCService, so this check passes
        // unless that method changes; on null it throws a NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideDeviceInfoDmcService(context, eventBus, networkManager, apxRequestFactoryProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
