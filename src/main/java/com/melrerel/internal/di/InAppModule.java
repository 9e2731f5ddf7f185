/*
 * Dagger module that wires the in-app layer. It builds four request-factory producers from the
 * Configuration and a device ID, then five network-backed services from those producers plus the
 * shared context, event bus, network manager and SSL socket factory. Last it builds an
 * InAppManager that holds five of those services. Every binding is @Singleton, so within one
 * component each object is built once and reused. @Named qualifiers choose the producer each
 * service receives: three services share the DMC producer, and the other two service kinds each
 * get their own.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.device.DeviceIdProducer;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.inapp.InAppService;
import com.melrerel.internal.inapp.NativeInAppEventService;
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
     * Receives the DMC producer, the same singleton instance that InAppEventService and
     * NativeInAppEventService are given.
     */
    @Singleton
    @Provides
    public InAppService provideInAppService(Context context, EventBus eventBus, NetworkManager networkManager, @Named("DMCNetworkRequestFactoryProducer") DMCDeviceRequestFactoryProducer dmcNetworkRequestProducer, SSLSocketFactory sslSocketFactory) {
        return new InAppService(context, eventBus, networkManager, dmcNetworkRequestProducer, sslSocketFactory);
    }

    /**
     * The only service wired to the APX producer, so its requests are built against
     * configuration.baseUrl rather than cepURL.
     */
    @Singleton
    @Provides
    public DeviceInfoDMCService provideDeviceInfoDMCService(Context context, EventBus eventBus, NetworkManager networkManager, @Named("APXNetworkRequestFactoryProducer") MelrerelDeviceRequestFactoryProducer apxnetworkRequestProducer, SSLSocketFactory sslSocketFactory) {
        return new DeviceInfoDMCService(context, eventBus, networkManager, apxnetworkRequestProducer, sslSocketFactory);
    }

    /**
     * Gets its own inbox producer and, unlike InAppService and DeviceInfoDMCService, a
     * DeviceManager.
     */
    @Singleton
    @Provides
    public InAppInboxEventService provideInAppInboxService(Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, @Named("InAppInboxRequestFactoryProducer") InAppInboxRequestFactoryProducer inAppInboxRequestFactoryProducer, SSLSocketFactory sslSocketFactory) {
        return new InAppInboxEventService(context, deviceManager, eventBus, networkManager, inAppInboxRequestFactoryProducer, sslSocketFactory);
    }

    /**
     * Shares the DMC producer with InAppService but also takes the DeviceManager.
     */
    @Singleton
    @Provides
    public InAppEventService provideInEventAppService(Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, @Named("DMCNetworkRequestFactoryProducer") DMCDeviceRequestFactoryProducer dmcNetworkRequestProducer, SSLSocketFactory sslSocketFactory) {
        return new InAppEventService(context, deviceManager, eventBus, networkManager, dmcNetworkRequestProducer, sslSocketFactory);
    }

    @Singleton
    @Provides
    public StatisticsEventService provideStatisticsService(Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, @Named("StatisticsRequestFactoryProducer") StatisticsRequestFactoryProducer statisticsRequestFactoryProducer, SSLSocketFactory sslSocketFactory) {
        return new StatisticsEventService(context, deviceManager, eventBus, networkManager, statisticsRequestFactoryProducer, sslSocketFactory);
    }

    /**
     * The parameter is named nativeInAppRequestFactoryProducer, but the qualifier makes it the
     * same DMC producer instance used above.
     */
    @Singleton
    @Provides
    public NativeInAppEventService provideNativeInEventAppService(Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, @Named("DMCNetworkRequestFactoryProducer") DMCDeviceRequestFactoryProducer nativeInAppRequestFactoryProducer, SSLSocketFactory sslSocketFactory) {
        return new NativeInAppEventService(context, deviceManager, eventBus, networkManager, nativeInAppRequestFactoryProducer, sslSocketFactory);
    }

    /**
     * Depends on five services, so all of them and, through them, all four producers are built
     * before the manager. InAppService is not among them.
     */
    @Singleton
    @Provides
    public InAppManager providesInAppManager(EventBus eventBus, Context ctx,
                                             DeviceInfoDMCService deviceInfoDMCService,
                                             InAppEventService inAppEventService,
                                             InAppInboxEventService inAppInboxEventService,
                                             StatisticsEventService statisticsEventService,
                                             NativeInAppEventService nativeInAppEventService) {

        return new InAppManager(ctx, deviceInfoDMCService,
                inAppEventService, inAppInboxEventService, statisticsEventService,
                nativeInAppEventService);
    }

    @Provides
    @Singleton
    @Named("DMCNetworkRequestFactoryProducer")
    public DMCDeviceRequestFactoryProducer dmcNetworkRequestFactoryProducer(Configuration configuration, Context context) {
        // Each producer method asks DeviceIdProducer for the ID separately. Because each method is
        // @Singleton, that happens once per producer per component.
        String deviceId = DeviceIdProducer.getId(context);
        // Only the DMC producer also receives the Context. It targets cepURL with the SDK key.
        return new DMCDeviceRequestFactoryProducer(context,configuration.cepURL, configuration.sdkKey, deviceId);
    }

    @Provides
    @Singleton
    @Named("APXNetworkRequestFactoryProducer")
    public MelrerelDeviceRequestFactoryProducer apxNetworkRequestFactoryProducer(Configuration configuration, Context context) {
        String deviceId = DeviceIdProducer.getId(context);
        // Built from baseUrl, so changing how baseUrl is configured affects only
        // DeviceInfoDMCService.
        return new MelrerelDeviceRequestFactoryProducer(configuration.baseUrl, configuration.sdkKey, deviceId);
    }

    @Provides
    @Singleton
    @Named("InAppInboxRequestFactoryProducer")
    public InAppInboxRequestFactoryProducer inAppInboxRequestFactoryProducer(Configuration configuration, Context context) {
        String deviceId = DeviceIdProducer.getId(context);
        // Uses the same cepURL, SDK key and device ID as the DMC producer, but without the
        // Context.
        return new InAppInboxRequestFactoryProducer(configuration.cepURL, configuration.sdkKey, deviceId);
    }

    @Provides
    @Singleton
    @Named("StatisticsRequestFactoryProducer")
    public StatisticsRequestFactoryProducer statisticsRequestFactoryProducer(Configuration configuration, Context context) {
        String deviceId = DeviceIdProducer.getId(context);
        // Same inputs as the inbox producer. Only the class built differs.
        return new StatisticsRequestFactoryProducer(configuration.cepURL, configuration.sdkKey, deviceId);
    }
}
