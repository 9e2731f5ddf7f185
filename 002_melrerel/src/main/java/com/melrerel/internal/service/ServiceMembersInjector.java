package com.melrerel.internal.service;

import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.GeoFenceManager;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.lifecycle.LifecycleObserver;
import com.melrerel.internal.push.PushManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector that fills MelrerelService's fields from providers. It calls get() on every
 * provider for each injection, so whether instances are shared is decided by the providers.
 */
public final class ServiceMembersInjector implements MembersInjector<MelrerelService> {
  private final Provider<EventBus> eventBusProvider;
  private final Provider<DeviceManager> deviceManagerProvider;
  private final Provider<LifecycleObserver> lifecycleManagerProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<AppConfigCache> eventHandlerProvider;
  private final Provider<PushManager> pushManagerProvider;
  private final Provider<GeoFenceManager> geoManagerProvider;
  private final Provider<InAppManager> inAppManagerProvider;

  public ServiceMembersInjector(
      Provider<EventBus> eventBusProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<LifecycleObserver> lifecycleManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<AppConfigCache> eventHandlerProvider,
      Provider<PushManager> pushManagerProvider,
      Provider<GeoFenceManager> geoManagerProvider,
      Provider<InAppManager> inAppManagerProvider) {
    this.eventBusProvider = eventBusProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.lifecycleManagerProvider = lifecycleManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.eventHandlerProvider = eventHandlerProvider;
    this.pushManagerProvider = pushManagerProvider;
    this.geoManagerProvider = geoManagerProvider;
    this.inAppManagerProvider = inAppManagerProvider;
  }

  /**
   * Static factory taking the same arguments in the same order as the constructor.
   */
  public static MembersInjector<MelrerelService> create(
      Provider<EventBus> eventBusProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<LifecycleObserver> lifecycleManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<AppConfigCache> eventHandlerProvider,
      Provider<PushManager> pushManagerProvider,
      Provider<GeoFenceManager> geoManagerProvider,
      Provider<InAppManager>  inAppManagerProvider) {
    return new ServiceMembersInjector(
        eventBusProvider,
        deviceManagerProvider,
        lifecycleManagerProvider,
        analyticsProvider,
        eventHandlerProvider,
        pushManagerProvider,
        geoManagerProvider,
        inAppManagerProvider);
  }

  @Override
  public void injectMembers(MelrerelService instance) {
    injectService(instance);
  }

  /**
   * Calls each provider's get() exactly once per injection, in this order.
   */
  public void injectService(MelrerelService instance) {
    setEventBus(instance, eventBusProvider.get());
    setDeviceManager(instance, deviceManagerProvider.get());
    setLifecycleManager(instance, lifecycleManagerProvider.get());
    setAnalytics(instance, analyticsProvider.get());
    setAppConfigCache(instance, eventHandlerProvider.get());
    setPushManager(instance, pushManagerProvider.get());
    setGeoManager(instance,geoManagerProvider.get());
    setInAppManager(instance, inAppManagerProvider.get());
  }

  /**
   * Static setters let a single field be set without the full set of providers.
   */
  public static void setEventBus(MelrerelService instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void setDeviceManager(MelrerelService instance, DeviceManager deviceManager) {
    // The DeviceManager is stored in the field named deviceInfo, which ClientService reads as
    // service.deviceInfo.
    instance.deviceInfo = deviceManager;
  }

  public static void setLifecycleManager(
      MelrerelService instance, LifecycleObserver lifecycleObserver) {
    instance.lifecycleObserver = lifecycleObserver;
  }

  public static void setAnalytics(MelrerelService instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void setAppConfigCache(MelrerelService instance, AppConfigCache appConfigCache) {
    instance.appConfigCache = appConfigCache;
  }

  public static void setPushManager(MelrerelService instance, PushManager pushManager) {
    instance.pushManager = pushManager;
  }

  public static void setGeoManager(MelrerelService instance, GeoFenceManager geoLocationTracker) {
    // The GeoFenceManager is stored in geoLocationTracker, which ClientService uses for location
    // and geofencing calls.
    instance.geoLocationTracker = geoLocationTracker;
  }

  public static void setInAppManager(MelrerelService instance, InAppManager inAppManager) {
    instance.inAppManager = inAppManager;
  }
}
