/*
 * Dagger module that wires the in-app layer: three request-factory producers built from SdkConfig
 * and a device id, four network-backed services built on them, and an InAppManager that aggregates
 * four services. Each service takes Context, EventBus, NetworkManager and SSLSocketFactory, plus a
 * producer chosen by a @Named qualifier, which must match the name on the providing method or
 * Dagger cannot bind it. All methods are @Singleton, so Dagger creates each object once per
 * component and shares it. The APX producer is built from serverUrl, while the DMC, inbox and
 * statistics producers are built from cepURL.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.api.apx.ApxRequestFactoryProducer;
import com.melrerel.internal.device.DeviceId;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.inapp.InAppService;
import com.melrerel.internal.inapp.StatisticsEventService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.inapp.api.InAppInboxRequestFactoryProducer;
import com.melrerel.internal.inapp.api.StatisticsRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@Module
public class InAppModule {

    /**
     * Requires all four services to be resolvable, so building InAppManager first builds the DMC,
     * event, inbox and statistics services and their producers; the EventBus parameter is not
     * passed to the InAppManager constructor.
     */
    @Singleton
    @Provides
    public InAppManager provideInAppManager(
            EventBus eventBus,
            Context context,
            DeviceInfoDMCService deviceInfoDmcService,
            InAppEventService inAppEventService,
            InAppInboxEventService inAppInboxEventService,
            StatisticsEventService statisticsEventService) {

        return new InAppManager(
                context,
                deviceInfoDmcService,
                inAppEventService,
                inAppInboxEventService,
                statisticsEventService);
    }

    /**
     * Depends on the producer bound under APXNetworkRequestFactoryProducer, the only consumer of
     * that name in this module.
     */
    @Singleton
    @Provides
    public DeviceInfoDMCService provideDeviceInfoDmcService(
            Context context,
            EventBus eventBus,
            NetworkManager networkManager,
            @Named("APXNetworkRequestFactoryProducer") ApxRequestFactoryProducer apxRequestFactoryProducer,
            SSLSocketFactory sslSocketFactory) {

        return new DeviceInfoDMCService(context, eventBus, networkManager, apxRequestFactoryProducer, sslSocketFactory);

    }
    /**
     * The qualifier distinguishes this producer binding; a consumer must use the identical string
     * to receive it.
     */
    @Singleton
    @Provides
    @Named("APXNetworkRequestFactoryProducer")
    public ApxRequestFactoryProducer provideApxRequestFactoryProducer(
            SdkConfig appConfig,
            Context context) {

        // The device id is looked up when the producer is first built; as a singleton, this
        // happens once per component.
        String deviceId = DeviceId.getDeviceId(context);
        // The APX producer takes serverUrl, whereas the DMC, inbox and statistics producers below
        // take cepURL.
        return new ApxRequestFactoryProducer(appConfig.serverUrl, appConfig.sdkKey, deviceId);
    }

    /**
     * Shares the DMCNetworkRequestFactoryProducer singleton with InAppEventService, so both
     * services send requests through one producer instance.
     */
    @Singleton
    @Provides
    public InAppService provideInAppService(
            Context context,
            EventBus eventBus,
            NetworkManager networkManager,
            @Named("DMCNetworkRequestFactoryProducer") DMCDeviceRequestFactoryProducer
                    dmcDeviceRequestFactoryProducer,
            SSLSocketFactory sslSocketFactory) {

        return new InAppService(
                        context,
                        eventBus,
                        networkManager,
                        dmcDeviceRequestFactoryProducer,
                        sslSocketFactory);

    }

    /**
     * Unlike InAppService, this also takes the DeviceManager, which makes it depend on the
     * DeviceModule bindings as well.
     */
    @Singleton
    @Provides
    public InAppEventService provideInAppEventService(
            Context context,
            DeviceManager deviceInfo,
            EventBus eventBus,
            NetworkManager networkManager,
            @Named("DMCNetworkRequestFactoryProducer") DMCDeviceRequestFactoryProducer dmcDeviceRequestFactoryProducer,
            SSLSocketFactory sslSocketFactory) {

        return new InAppEventService(
                        context,
                        deviceInfo,
                        eventBus,
                        networkManager,
                        dmcDeviceRequestFactoryProducer,
                        sslSocketFactory);

    }

    /**
     * Takes the producer bound under InAppInboxRequestFactoryProducer and the DeviceManager,
     * passed to the constructor in the same order as the parameters.
     */
    @Singleton
    @Provides
    public InAppInboxEventService provideInAppInboxEventService(
            Context context,
            DeviceManager deviceInfo,
            EventBus eventBus,
            NetworkManager networkManager,
            @Named("InAppInboxRequestFactoryProducer") InAppInboxRequestFactoryProducer inAppInboxRequestFactoryProducer,
            SSLSocketFactory sslSocketFactory) {

        return new InAppInboxEventService(
                        context,
                        deviceInfo,
                        eventBus,
                        networkManager,
                        inAppInboxRequestFactoryProducer,
                        sslSocketFactory);
    }


    /**
     * Built from the same shared dependencies as the other services, with the producer bound under
     * StatisticsRequestFactoryProducer.
     */
    @Singleton
    @Provides
    public StatisticsEventService provideStatisticsEventService(
            Context context,
            DeviceManager deviceInfo,
            EventBus eventBus,
            NetworkManager networkManager,
            @Named("StatisticsRequestFactoryProducer") StatisticsRequestFactoryProducer statisticsRequestFactoryProducer,
            SSLSocketFactory sslSocketFactory){

        return new StatisticsEventService(
                        context,
                        deviceInfo,
                        eventBus,
                        networkManager,
                        statisticsRequestFactoryProducer,
                        sslSocketFactory);

    }

    /**
     * Bound under DMCNetworkRequestFactoryProducer; InAppService and InAppEventService both ask
     * for this name.
     */
    @Singleton
    @Provides
    @Named("DMCNetworkRequestFactoryProducer")
    public DMCDeviceRequestFactoryProducer provideDmcDeviceRequestFactoryProducer(
            SdkConfig appConfig,
            Context context) {

        String deviceId = DeviceId.getDeviceId(context);
        // Unlike the inbox and statistics producers, this one also receives the Context along with
        // cepURL, sdkKey and the device id.
        return new DMCDeviceRequestFactoryProducer(
                context,
                appConfig.cepURL,
                appConfig.sdkKey,
                deviceId);

    }

    /**
     * The qualifier string must equal the one on the inbox service parameter for Dagger to bind
     * the two.
     */
    @Singleton
    @Provides
    @Named("InAppInboxRequestFactoryProducer")
    public InAppInboxRequestFactoryProducer provideInAppInboxRequestFactoryProducer(
            SdkConfig appConfig,
            Context context){

        String deviceId = DeviceId.getDeviceId(context);
        // Built from cepURL, sdkKey and the device id, the same three values the statistics
        // producer receives.
        return new InAppInboxRequestFactoryProducer(appConfig.cepURL, appConfig.sdkKey, deviceId);

    }

    @Singleton
    @Provides
    @Named("StatisticsRequestFactoryProducer")
    public StatisticsRequestFactoryProducer provideStatisticsRequestFactoryProducer(
            SdkConfig appConfig,
            Context context){
        // Each producer method looks up the device id on its own, so the four producers are each
        // built with their own lookup.
        String deviceId = DeviceId.getDeviceId(context);
        return new StatisticsRequestFactoryProducer(appConfig.cepURL, appConfig.sdkKey, deviceId);
    }
}
