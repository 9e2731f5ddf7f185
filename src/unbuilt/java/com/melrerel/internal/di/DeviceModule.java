/*
 * Declares how device-related objects are built: the device manager, two persistence-backed device
 * state stores told apart by @Named qualifiers, a server proxy command store that works with the
 * network, the registration processor and the API request factory producer. Every method is marked
 * @Singleton, and DaggerServicesComponent wraps each factory it builds from this module in
 * DoubleCheck. As a result, each object exists once per component.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.api.request.ApxRequestFactoryProducer;
import com.melrerel.internal.commandstore.DeviceStateStore;
import com.melrerel.internal.commandstore.ServerProxyCommandStore;
import com.melrerel.internal.device.DeviceId;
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
public class DeviceModule {

    @Singleton
    @Provides
    public DeviceManager provideDeviceManager(Context context,
                                              EventBus eventBus,
                                              RegistrationProcessor registrationProcessor,
                                              @Named("DeviceCommandStore") DeviceStateStore commandStore,
                                              ServerProxyCommandStore serverProxyCommandStore){
        return new DeviceManager(context, eventBus, registrationProcessor, commandStore, serverProxyCommandStore);
    }

    @Singleton
    @Named("DeviceCommandStore")
    @Provides
    DeviceStateStore provideDeviceCommandStore(Persistence persistence){
        // The name passed here differs from the one given to the other DeviceStateStore below.
        // That difference is what separates the two stores that share one Persistence.
        return new DeviceStateStore(persistence, "DeviceRealState");
    }

    /**
     * Receives the ServerProxyDeviceCommandStore store, so it and the device manager each hold a
     * different DeviceStateStore.
     */
    @Singleton
    @Provides
    ServerProxyCommandStore provideServerProxyDeviceCommandStore(NetworkManager networkManager,
                                                                 EventBus eventBus,
                                                                 NetworkRequestFactoryProducer networkRequestProducer,
                                                                 Persistence persistence,
                                                                 @Named("ServerProxyDeviceCommandStore") DeviceStateStore commandStore,
                                                                 SSLSocketFactory sslSocketFactory){
        return new ServerProxyCommandStore(networkManager, eventBus, networkRequestProducer, persistence, commandStore, sslSocketFactory);
    }

    @Singleton
    @Named("ServerProxyDeviceCommandStore")
    @Provides
    DeviceStateStore provideServerProxyCommandStore(Persistence persistence){
        return new DeviceStateStore(persistence, "ServerProxyCommandStore");
    }

    /**
     * Its four inputs match what RegistrationProcessorFactory pulls from its providers, in the
     * same order.
     */
    @Singleton
    @Provides
    public RegistrationProcessor provideRegistrationProcessor(
              EventBus eventBus,
              NetworkManager networkManager,
              NetworkRequestFactoryProducer networkRequestProducer,
              SSLSocketFactory sslSocketFactory){

        return new RegistrationProcessor(eventBus,
                networkManager,
                networkRequestProducer,
                sslSocketFactory);
    }

    /**
     * The identifier comes from DeviceId.getDeviceId on the context, and the server URL and SDK
     * key are read directly from SdkConfig fields. ApiClientFactory calls this method and rejects
     * a null result.
     */
    @Singleton
    @Provides
    public ApxRequestFactoryProducer provideApiClient(SdkConfig sdkConfig, Context context){
        String identifier = DeviceId.getDeviceId(context);
        return new ApxRequestFactoryProducer(sdkConfig.serverUrl, sdkConfig.sdkKey, identifier);
    }

}
