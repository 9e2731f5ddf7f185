/*
 * Builds an InAppManager by resolving six providers and passing their values, with an InAppModule,
 * to InAppModule.provideInAppManager. A call to get goes through createInstance and
 * createFromProviders to provideInAppManager, and the module's result is checked for null before
 * it is returned. No instance is kept, so repeated get calls reach the module each time. Whether
 * the six dependencies are shared between calls depends only on the providers supplied.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.inapp.StatisticsEventService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppManagerFactory implements Factory<InAppManager> {
  /**
   * Module that actually builds each InAppManager.
   */
  private final InAppModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<Context> contextProvider;

  /**
   * Together with the three service providers below, this supplies the in-app services the manager
   * is built from; each is asked once per build.
   */
  private final Provider<DeviceInfoDMCService> deviceInfoDMCServiceProvider;

  private final Provider<InAppEventService> inAppEventServiceProvider;

  private final Provider<InAppInboxEventService> inAppInboxEventServiceProvider;

  private final Provider<StatisticsEventService> statisticsEventServiceProvider;

  /**
   * Keeps the arguments as they are, without null checks, so a missing provider surfaces only on
   * the first build.
   */
  public InAppManagerFactory(
      InAppModule module,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<DeviceInfoDMCService> deviceInfoDMCServiceProvider,
      Provider<InAppEventService> inAppEventServiceProvider,
      Provider<InAppInboxEventService> inAppInboxEventServiceProvider,
      Provider<StatisticsEventService> statisticsEventServiceProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.contextProvider = contextProvider;
    this.deviceInfoDMCServiceProvider = deviceInfoDMCServiceProvider;
    this.inAppEventServiceProvider = inAppEventServiceProvider;
    this.inAppInboxEventServiceProvider = inAppInboxEventServiceProvider;
    this.statisticsEventServiceProvider = statisticsEventServiceProvider;
  }

  /**
   * Delegates to createInstance, which is the same path that callers holding only the factory
   * would take.
   */
  @Override
  public InAppManager get() {
    return createInstance();
  }

  public InAppManager createInstance() {
    return createFromProviders(
        module,
        eventBusProvider,
        contextProvider,
        deviceInfoDMCServiceProvider,
        inAppEventServiceProvider,
        inAppInboxEventServiceProvider,
        statisticsEventServiceProvider);
  }

  /**
   * Resolution order follows the argument order: event bus first, then context, the device info
   * service, the event service, the inbox service, and the statistics service last. An exception
   * from any provider aborts the build before the later providers run.
   */
  public static InAppManager createFromProviders(
      InAppModule module,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<DeviceInfoDMCService> deviceInfoDMCServiceProvider,
      Provider<InAppEventService> inAppEventServiceProvider,
      Provider<InAppInboxEventService> inAppInboxEventServiceProvider,
      Provider<StatisticsEventService> statisticsEventServiceProvider) {
    return provideInAppManager(
        module,
        eventBusProvider.get(),
        contextProvider.get(),
        deviceInfoDMCServiceProvider.get(),
        inAppEventServiceProvider.get(),
        inAppInboxEventServiceProvider.get(),
        statisticsEventServiceProvider.get());
  }

  /**
   * Static entry point equivalent to calling the constructor with the same arguments.
   */
  public static InAppManagerFactory create(
      InAppModule module,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<DeviceInfoDMCService> deviceInfoDMCServiceProvider,
      Provider<InAppEventService> inAppEventServiceProvider,
      Provider<InAppInboxEventService> inAppInboxEventServiceProvider,
      Provider<StatisticsEventService> statisticsEventServiceProvider) {
    return new InAppManagerFactory(
        module,
        eventBusProvider,
        contextProvider,
        deviceInfoDMCServiceProvider,
        inAppEventServiceProvider,
        inAppInboxEventServiceProvider,
        statisticsEventServiceProvider);
  }

  /**
   * Takes already resolved values, so callers can build without providers; a null result from the
   * module is turned into a NullPointerException carrying the message below.
   */
  public static InAppManager provideInAppManager(
      InAppModule instance,
      EventBus eventBus,
      Context context,
      DeviceInfoDMCService deviceInfoDMCService,
      InAppEventService inAppEventService,
      InAppInboxEventService inAppInboxEventService,
      StatisticsEventService statisticsEventService) {
    return Preconditions.checkNotNull(
        instance.provideInAppManager(
            eventBus,
            context,
            deviceInfoDMCService,
            inAppEventService,
            inAppInboxEventService,
            statisticsEventService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
