/*
 * Sets the eight manager fields of a MelrerelService from providers. The constructor and create
 * only store the providers, so nothing is built until injectMembers runs. That call goes through
 * injectService, which fetches one instance from each provider in a fixed order and hands each to
 * a static setter. Each setter assigns the matching field directly, so those fields must be
 * visible within this package.
 */
package com.melrerel.internal.service;

import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.GeoManager;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.push.PushManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector that fills MelrerelService's fields from providers. It calls get() on every
 * provider for each injection, so whether instances are shared is decided by the providers.
 */
public final class MelrerelService_MembersInjector implements MembersInjector<MelrerelService> {
  /**
   * One provider per service field; eventHandlerProvider is the one that supplies the
   * AppConfigManager.
   */
  private final Provider<EventBus> eventBusProvider;
  private final Provider<DeviceManager> deviceManagerProvider;
  private final Provider<SdkLifecycleManager> lifecycleManagerProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<AppConfigManager> eventHandlerProvider;
  private final Provider<PushManager> pushManagerProvider;
  private final Provider<GeoManager> geoManagerProvider;
  private final Provider<InAppManager> inAppManagerProvider;

  /**
   * Only stores the providers and calls none of them, so building the injector creates no
   * managers.
   */
  public MelrerelService_MembersInjector(
      Provider<EventBus> eventBusProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<SdkLifecycleManager> lifecycleManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<AppConfigManager> eventHandlerProvider,
      Provider<PushManager> pushManagerProvider,
      Provider<GeoManager> geoManagerProvider,
      Provider<InAppManager> inAppManagerProvider) {
    this.eventBusProvider = eventBusProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.lifecycleManagerProvider = lifecycleManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.eventHandlerProvider = eventHandlerProvider;
    this.pushManagerProvider = pushManagerProvider;
    this.geoManagerProvider = geoManagerProvider;
    // The providers are kept as given; a null provider is only noticed when injectService calls
    // get() on it, as a NullPointerException.
    this.inAppManagerProvider = inAppManagerProvider;
  }

  /**
   * Static factory taking the same arguments in the same order as the constructor.
   */
  public static MembersInjector<MelrerelService> create(
      Provider<EventBus> eventBusProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<SdkLifecycleManager> lifecycleManagerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<AppConfigManager> eventHandlerProvider,
      Provider<PushManager> pushManagerProvider,
      Provider<GeoManager> geoManagerProvider,
      Provider<InAppManager>  inAppManagerProvider) {
    // Returns a new injector on each call and caches nothing, so two injectors built from the same
    // providers behave alike.
    return new MelrerelService_MembersInjector(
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
    // Entry point of the MembersInjector contract; all work is done by injectService, so both
    // paths set the same fields.
    injectService(instance);
  }

  /**
   * Calls each provider's get() exactly once per injection, in this order.
   */
  public void injectService(MelrerelService instance) {
    injectEventBus(instance, eventBusProvider.get());
    injectDeviceManager(instance, deviceManagerProvider.get());
    injectSdkLifecycleManager(instance, lifecycleManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    // If this provider builds a new AppConfigManager, its constructor runs here. When no config id
    // is stored in shared preferences, that constructor sends the config request and subscribes to
    // the event bus during injection.
    injectAppConfigManager(instance, eventHandlerProvider.get());
    injectPushManager(instance, pushManagerProvider.get());
    injectGeoManager(instance,geoManagerProvider.get());
    injectInAppManager(instance, inAppManagerProvider.get());
  }

  /**
   * Static setters let a single field be set without the full set of providers.
   */
  public static void injectEventBus(MelrerelService instance, EventBus eventBus) {
    // Assigns the field without a null check, so passing null leaves the service field null.
    instance.eventBus = eventBus;
  }

  public static void injectDeviceManager(MelrerelService instance, DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }

  public static void injectSdkLifecycleManager(
      MelrerelService instance, SdkLifecycleManager sdkLifecycleManager) {
    instance.sdkLifecycleManager = sdkLifecycleManager;
  }

  public static void injectAnalytics(MelrerelService instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectAppConfigManager(MelrerelService instance, AppConfigManager appConfigManager) {
    instance.appConfigManager = appConfigManager;
  }

  public static void injectPushManager(MelrerelService instance, PushManager pushManager) {
    instance.pushManager = pushManager;
  }

  public static void injectGeoManager(MelrerelService instance, GeoManager geoManager) {
    instance.geoManager = geoManager;
  }

  public static void injectInAppManager(MelrerelService instance, InAppManager inAppManager) {
    instance.inAppManager = inAppManager;
  }
}
