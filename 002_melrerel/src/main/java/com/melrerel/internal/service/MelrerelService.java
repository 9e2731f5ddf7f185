package com.melrerel.internal.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.di.AnalyticsModule;
import com.melrerel.internal.di.MelrerelServiceModule;
import com.melrerel.internal.di.ConfigModule;
import com.melrerel.internal.di.DaggerServicesComponent;
import com.melrerel.internal.di.DeviceModule;
import com.melrerel.internal.di.GeoModule;
import com.melrerel.internal.di.InAppModule;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.di.PersistenceModule;
import com.melrerel.internal.di.PushModule;
import com.melrerel.internal.di.ServiceModule;
import com.melrerel.internal.di.ServicesComponent;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.geo.GeoFenceManager;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.lifecycle.ApplicationLifecycleTracker;
import com.melrerel.internal.lifecycle.LifecycleObserver;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.PushManager;

import javax.inject.Inject;

/**
 * Bound service holding the SDK's components. The injected fields stay null until buildComponent
 * runs.
 */
public class MelrerelService extends Service {

    private final Logger infoLogger = LoggerFactory.getInfoLogger();
    private final Logger debugLogger = LoggerFactory.getDebugLogger();
    private EventListener<Boolean> initListener;
    static final String queryReadyEventKey = "MelrerelService.queryReady";

    private final LocalBinder localBinder = new LocalBinder();

    /**
     * Returns the service instance itself, so only clients in the same process can use it.
     */
    public class LocalBinder extends Binder
    {
        public MelrerelService getService() {
            // Return this instance of MelrerelService so clients can call public methods
            return MelrerelService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        debugLogger.d("service connected");
        return localBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Inject
    EventBus eventBus;

    @Inject
    DeviceManager deviceInfo;

    @Inject
    LifecycleObserver lifecycleObserver;

    @Inject
    Analytics analytics;

    @Inject
    AppConfigCache appConfigCache;

    @Inject
    PushManager pushManager;

    @Inject
    GeoFenceManager geoLocationTracker;

    @Inject
    InAppManager inAppManager;


    ServicesComponent buildComponent(final SdkConfig config, ApplicationLifecycleTracker appTracker) {

        // Each setter is matched to a module by its parameter type, so some setter names differ
        // from the module they receive.
        ServicesComponent servicesComponent = DaggerServicesComponent.builder()
                .setPlatformModule(new ServiceModule(this, appTracker))
                .setGeoModule(new ConfigModule(config))
                .setAppModule(new NetworkModule())
                .setPersistenceModule(new PersistenceModule())
                .setDeviceModule(new DeviceModule())
                .setServiceModule(new AnalyticsModule())
                .setDeviceSubModule(new MelrerelServiceModule())
                .setAnalyticsModule(new PushModule())
                .setInAppModule(new GeoModule())
                .setInboxModule(new InAppModule())
                .build();

        // Injection must come before subscribeQueryReady, which uses eventBus and deviceInfo.
        servicesComponent.inject(this);
        subscribeQueryReady();

        return servicesComponent;

    }

    private void subscribeQueryReady() {
        // One-shot listener: the first init event or exception unsubscribes it and is passed on
        // under queryReadyEventKey.
        initListener = new EventListener<Boolean>() {
            @Override
            public void onEvent(String s, Boolean result) {
                infoLogger.d("Query ready event");
                unsubscribe();
                eventBus.postEvent(queryReadyEventKey, true);
            }

            @Override
            public void onException(String s, Exception exception) {
                infoLogger.d("Query ready exception", exception.getMessage());
                unsubscribe();
                eventBus.postException(queryReadyEventKey, exception);
            }

            private void unsubscribe() {
                eventBus.unsubscribe(this, deviceInfo.getInitEventKey());
                // Clearing the field drops the reference once the listener has fired.
                initListener = null;
            }
        };

        // Subscribing before postInitIfReady means a device manager that finished initializing
        // earlier still triggers the listener.
        eventBus.subscribe(initListener, deviceInfo.getInitEventKey(), Boolean.class);

        // Notify listener if already initialized.
        postInitIfReady();

    }

    private void postInitIfReady() {
        if (isReady()) {
            eventBus.postEvent(deviceInfo.getInitEventKey(), true);
        }
    }


    /**
     * Readiness means only that the device manager has initialized.
     */
    public boolean isReady() {
        return deviceInfo.isInitialized();
    }
}
