/*
 * Supplies InAppManager to Dagger through InAppModule.providesInAppManager, combining an event
 * bus, a context and five in-app services. The module and seven Providers are stored at
 * construction. The in-app, native in-app and statistics service Providers can be the factories in
 * this package for those types, since each is a Provider of that type. get() resolves the
 * Providers in a fixed order: event bus, context, device-info service, in-app event, inbox event,
 * statistics, native in-app. It passes them to the static providesInAppManager, which calls the
 * module and rejects null. Unlike the service factories, the event bus comes before the context in
 * both argument lists.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.inapp.NativeInAppEventService;
import com.melrerel.internal.inapp.StatisticsEventService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InAppModule_ProvidesInAppManagerFactory implements Factory<InAppManager> {
  private final InAppModule module;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceInfoDMCService> deviceInfoDMCServiceProvider;

  /**
   * Resolving this Provider may itself trigger a whole service build, for example through
   * InAppModule_ProvideInEventAppServiceFactory.get(), before the manager is created.
   */
  private final Provider<InAppEventService> inAppEventServiceProvider;

  private final Provider<InAppInboxEventService> inAppInboxEventServiceProvider;

  private final Provider<StatisticsEventService> statisticsEventServiceProvider;

  private final Provider<NativeInAppEventService> nativeInAppEventServiceProvider;

  public InAppModule_ProvidesInAppManagerFactory(
      InAppModule module,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<DeviceInfoDMCService> deviceInfoDMCServiceProvider,
      Provider<InAppEventService> inAppEventServiceProvider,
      Provider<InAppInboxEventService> inAppInboxEventServiceProvider,
      Provider<StatisticsEventService> statisticsEventServiceProvider,
      Provider<NativeInAppEventService> nativeInAppEventServiceProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.contextProvider = contextProvider;
    this.deviceInfoDMCServiceProvider = deviceInfoDMCServiceProvider;
    this.inAppEventServiceProvider = inAppEventServiceProvider;
    this.inAppInboxEventServiceProvider = inAppInboxEventServiceProvider;
    this.statisticsEventServiceProvider = statisticsEventServiceProvider;
    this.nativeInAppEventServiceProvider = nativeInAppEventServiceProvider;
  }

  /**
   * All seven dependencies are requested again on each call, so any service that is not scoped
   * elsewhere is built afresh for every manager this returns.
   */
  @Override
  public InAppManager get() {
    return providesInAppManager(
        module,
        eventBusProvider.get(),
        contextProvider.get(),
        deviceInfoDMCServiceProvider.get(),
        inAppEventServiceProvider.get(),
        inAppInboxEventServiceProvider.get(),
        statisticsEventServiceProvider.get(),
        nativeInAppEventServiceProvider.get());
  }

  /**
   * Stores the Providers without resolving them, so none of the five services is built until
   * get().
   */
  public static InAppModule_ProvidesInAppManagerFactory create(
      InAppModule module,
      Provider<EventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<DeviceInfoDMCService> deviceInfoDMCServiceProvider,
      Provider<InAppEventService> inAppEventServiceProvider,
      Provider<InAppInboxEventService> inAppInboxEventServiceProvider,
      Provider<StatisticsEventService> statisticsEventServiceProvider,
      Provider<NativeInAppEventService> nativeInAppEventServiceProvider) {
    return new InAppModule_ProvidesInAppManagerFactory(
        module,
        eventBusProvider,
        contextProvider,
        deviceInfoDMCServiceProvider,
        inAppEventServiceProvider,
        inAppInboxEventServiceProvider,
        statisticsEventServiceProvider,
        nativeInAppEventServiceProvider);
  }

  public static InAppManager providesInAppManager(
      InAppModule instance,
      EventBus eventBus,
      Context context,
      DeviceInfoDMCService deviceInfDMCService,
      InAppEventService eventService,
      InAppInboxEventService inboxEventService,
      StatisticsEventService statisticsEventservice,
      NativeInAppEventService nativeInAppEventservice) {
    // The arguments must stay in the module's parameter order (event bus, then context, then the
    // services), because several share no type check beyond their declared interfaces. A null
    // manager from the module makes checkNotNull throw NullPointerException.
    return Preconditions.checkNotNull(
        instance.providesInAppManager(
            eventBus,
            context,
            deviceInfDMCService,
            eventService,
            inboxEventService,
            statisticsEventservice,
            nativeInAppEventservice),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
