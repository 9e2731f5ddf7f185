/*
 * Bound service that holds the SDK's injected managers and reports when the device manager has
 * finished initializing. Clients bind to it and get the instance through MelrerelBinder, then call
 * init. init builds the dependency graph from the configuration and lifecycle tracker, injects the
 * fields and subscribes a one-shot listener to the device manager's init event. That listener
 * posts the result again, success or exception, under queryReadyEventKey. Other subscribers can
 * therefore listen on that one key whether init finished before or after they subscribed.
 */
package com.melrerel.internal.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.di.ConfigurationModule;
import com.melrerel.internal.di.DaggerServicesComponent;
import com.melrerel.internal.di.ServicesComponent;
import com.melrerel.internal.di.ServicesModule;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.geo.GeoManager;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.lifecycle.ApplicationLifecycleTracker;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.PushManager;

import javax.inject.Inject;

/**
 * Bound service holding the SDK's components. The injected fields stay null until init runs.
 */
public class MelrerelService extends Service {

    private final Logger infoLogger = LoggerFactory.getLogger();
    private final Logger debugLogger = LoggerFactory.getDevLogger();
    /**
     * Set while subscribed; unsubscribe clears it after the first event or exception.
     */
    private EventListener<Boolean> initListener;
    /**
     * Key on which the init result is posted again.
     */
    static final String queryReadyEventKey = "MelrerelService.queryReady";

    /**
     * One binder per service instance, and every onBind returns it.
     */
    private final MelrerelBinder melrerelBinder = new MelrerelBinder();

    public class MelrerelBinder extends Binder
    {
        public MelrerelService melrerel() {
            // Return this instance of MelrerelService so clients can call public methods
            return MelrerelService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        debugLogger.d("service connected");
        return melrerelBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Inject
    EventBus eventBus;

    @Inject
    DeviceManager deviceManager;

    @Inject
    SdkLifecycleManager sdkLifecycleManager;

    @Inject
    Analytics analytics;

    @Inject
    AppConfigManager appConfigManager;

    @Inject
    PushManager pushManager;

    @Inject
    GeoManager geoManager;

    @Inject
    InAppManager inAppManager;


    /**
     * Each call builds a new component, subscribes another listener and returns the component to
     * the caller.
     */
    ServicesComponent init(final Configuration config, ApplicationLifecycleTracker appTracker) {

        // Only the two modules holding outside objects are passed; the builder creates the rest.
        ServicesComponent servicesComponent = DaggerServicesComponent.builder()
                .servicesModule(new ServicesModule(this, appTracker))
                .configurationModule(new ConfigurationModule(config))
                .build();

        // Injection must come before subscribeQueryReady, which uses eventBus and deviceManager.
        servicesComponent.inject(this);
        subscribeQueryReady();

        return servicesComponent;

    }

    private void subscribeQueryReady() {
        initListener = new EventListener<Boolean>() {
            @Override
            public void onEvent(String s, Boolean result) {
                infoLogger.d("Query ready event");
                // The listener removes itself before posting again, so later init events on the
                // device manager's key no longer reach it.
                unsubscribe();
                eventBus.postEvent(queryReadyEventKey, true);
            }

            @Override
            public void onException(String s, Exception exception) {
                infoLogger.d("Query ready exception", exception.getMessage());
                unsubscribe();
                eventBus.postException(queryReadyEventKey, exception);
            }

            // Passes this, the anonymous listener itself, because that is the object that was
            // subscribed.
            private void unsubscribe() {
                eventBus.unsubscribe(this, deviceManager.getInitEventKey());
                initListener = null;
            }
        };

        // Subscribing before postInitIfReady matters: if the device manager is already
        // initialized, the event posted there reaches this listener instead of being missed.
        eventBus.subscribe(initListener, deviceManager.getInitEventKey(), Boolean.class);

        // Notify listener if already initialized.
        postInitIfReady();

    }

    private void postInitIfReady() {
        if (isInitialized()) {
            // Posts true on the device manager's own init key, which the listener turns into a
            // queryReady event.
            eventBus.postEvent(deviceManager.getInitEventKey(), true);
        }
    }


    /**
     * Readiness means only that the device manager has initialized; before init there is none.
     */
    public boolean isInitialized() {
        return deviceManager != null && deviceManager.isInitialized();
    }
}
