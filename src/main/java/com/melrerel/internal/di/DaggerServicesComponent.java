/*
 * Assembles the SDK's shared objects from ten modules and hands them to the service through inject
 * and to other callers through the getters. The Builder collects the modules, and the private
 * constructor stores the network module and then runs initialize. initialize chains module
 * factories so each provider receives the providers of its dependencies. Almost every provider is
 * wrapped in DoubleCheck, so its module method runs on the first get() and later calls return that
 * cached object. The network manager is the exception: its module method runs again on every
 * request.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.command.CommandFactory;
import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.device.RegistrationProcessor;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.GeoManager;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.inapp.NativeInAppEventService;
import com.melrerel.internal.inapp.StatisticsEventService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.inapp.api.InAppInboxRequestFactoryProducer;
import com.melrerel.internal.inapp.api.StatisticsRequestFactoryProducer;
import com.melrerel.internal.lifecycle.SdkLifecycleManager;
import com.melrerel.internal.lifecycle.UpdatesDecisionEngine;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.Obfuscator;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.persistence.Serializer;
import com.melrerel.internal.push.NotificationCreatorFactory;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.service.AppConfigManager;
import com.melrerel.internal.service.MelrerelService;
import com.melrerel.internal.service.MelrerelService_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

/**
 * Each binding has one Provider field, set once in initialize and never reassigned, so inject and
 * every getter share the same cached objects for as long as this component lives. Two components
 * built separately share nothing.
 */
public final class DaggerServicesComponent implements ServicesComponent {
  private Provider<EventBus> providesEventBusProvider;

  private Provider<Context> providesContextProvider;

  private Provider<NetworkClient> providesNetworkClientProvider;

  private Provider<NetworkConnectivityListener> providesNetworkConnectivityListenerProvider;

  private Provider<Configuration> providesConfigurationProvider;

  /**
   * Request-factory producer built by the device-manager module from configuration and context.
   * Only the network module's factory reads it, wrapping it into
   * networkRequestFactoryProducerProvider2.
   */
  private Provider<MelrerelDeviceRequestFactoryProducer> networkRequestFactoryProducerProvider;

  /**
   * The producer given to the network manager, the registration processor, the command store,
   * analytics and app config. The in-app services get their own producers instead.
   */
  private Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider2;

  /**
   * Not cached. Each get() calls the module's providesNetworkManager again, and whether that
   * returns a new object depends on the module. Each cached dependent keeps whatever it got when
   * it was first built.
   */
  private Provider<NetworkManager> providesNetworkManagerProvider;

  /**
   * The socket factory from the network module. It goes to registration, the command store,
   * analytics, app config and each in-app service, but not to the network manager.
   */
  private Provider<SSLSocketFactory> provideSocketFactoryProvider;

  private Provider<RegistrationProcessor> getRegistrationProcessorProvider;

  private Provider<Obfuscator<String>> providesObfuscatorProvider;

  private Provider<CommandFactory> providesCommandFactoryProvider;

  private Provider<Serializer<String>> providesSerializerProvider;

  private Provider<PersistenceScheduler> providesPersistenceSchedulerProvider;

  private Provider<Persistence> providesPersistenceManagerProvider;

  /**
   * The device-side snapshot, read from the persistence manager. It goes to both the command store
   * and the device manager.
   */
  private Provider<DevicePersistentSnapshot> providesDevicePersistentSnapshotProvider;

  /**
   * A second binding of the same type, also read from the persistence manager. Only the command
   * store receives it, next to the device-side snapshot.
   */
  private Provider<DevicePersistentSnapshot> providesServerPersistentDeviceSnapshotProvider;

  /**
   * Holds the ServerProxyDeviceCommandStore. The device manager is built with it, and
   * getServerProxyDeviceCommandStore returns it.
   */
  private Provider<ServerProxyDeviceCommandStore> providesServerStateCaptureProvider;

  private Provider<DeviceManager> providesDeviceManagerProvider;

  private Provider<UpdatesDecisionEngine> providesUpdatesDecisionEngineProvider;

  private Provider<SdkLifecycleManager> providesSdkLifecycleManagerProvider;

  private Provider<EventQueue> provideEventQueueProvider;

  private Provider<Analytics> provideAnalyticsProvider;

  private Provider<AppConfigManager> providesAppConfigManagerProvider;

  private Provider<NotificationCreatorFactory> providesNotificationCreatorFactoryProvider;

  private Provider<PushManager> providesPushManagerProvider;

  private Provider<GeoManager> provideGeoManagerProvider;

  /**
   * A second binding of MelrerelDeviceRequestFactoryProducer, this one from the in-app module.
   * Only the device-info service uses it.
   */
  private Provider<MelrerelDeviceRequestFactoryProducer> apxNetworkRequestFactoryProducerProvider;

  private Provider<DeviceInfoDMCService> provideDeviceInfoDMCServiceProvider;

  /**
   * Shared by the in-app event service and the native in-app event service.
   */
  private Provider<DMCDeviceRequestFactoryProducer> dmcNetworkRequestFactoryProducerProvider;

  private Provider<InAppEventService> provideInEventAppServiceProvider;

  private Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider;

  private Provider<InAppInboxEventService> provideInAppInboxServiceProvider;

  private Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider;

  private Provider<StatisticsEventService> provideStatisticsServiceProvider;

  private Provider<NativeInAppEventService> provideNativeInEventAppServiceProvider;

  /**
   * Top of the in-app branch. Its first get() builds the device-info, event, inbox, statistics and
   * native event services, along with their device-manager and network dependencies.
   */
  private Provider<InAppManager> providesInAppManagerProvider;

  /**
   * Only Builder.build calls this, and by then no argument is null. networkModule is stored
   * because getNetworkManager calls the module directly, outside the provider chain.
   */
  private DaggerServicesComponent(ServicesModule servicesModuleParam, NetworkModule networkModuleParam, PersistenceModule persistenceModuleParam, AppConfigModule appConfigModuleParam, DeviceManagerModule deviceManagerModuleParam, ConfigurationModule configurationModuleParam, PushModule pushModuleParam, GeoModule geoModuleParam, AnalyticsModule analyticsModuleParam, InAppModule inAppModuleParam) {
    this.networkModule = networkModuleParam;
    initialize(servicesModuleParam, networkModuleParam, persistenceModuleParam, appConfigModuleParam, deviceManagerModuleParam, configurationModuleParam, pushModuleParam, geoModuleParam, analyticsModuleParam, inAppModuleParam);
  }

  /**
   * Usage is builder(), then servicesModule and configurationModule, any optional modules, then
   * build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Final and set in the constructor before initialize. getNetworkManager is its only reader.
   */
  private final NetworkModule networkModule;

  /**
   * Order matters here. Each factory captures the current value of the provider fields passed to
   * it, so a provider must be assigned before any later line passes it. If the event bus
   * assignment moved below the connectivity listener, that factory would hold null. The failure
   * would only show when the listener is first requested. No module provide method runs here;
   * objects are built when inject or a getter first pulls them.
   */
  private void initialize(final ServicesModule servicesModuleParam, final NetworkModule networkModuleParam, final PersistenceModule persistenceModuleParam, final AppConfigModule appConfigModuleParam, final DeviceManagerModule deviceManagerModuleParam, final ConfigurationModule configurationModuleParam, final PushModule pushModuleParam, final GeoModule geoModuleParam, final AnalyticsModule analyticsModuleParam, final InAppModule inAppModuleParam) {
    this.providesEventBusProvider = DoubleCheck.provider(ServicesModule_ProvidesEventBusFactory.create(servicesModuleParam));
    this.providesContextProvider = DoubleCheck.provider(ServicesModule_ProvidesContextFactory.create(servicesModuleParam));
    this.providesNetworkClientProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkClientFactory.create(networkModuleParam));
    this.providesNetworkConnectivityListenerProvider = DoubleCheck.provider(NetworkModule_ProvidesNetworkConnectivityListenerFactory.create(networkModuleParam, providesContextProvider, providesEventBusProvider));
    this.providesConfigurationProvider = DoubleCheck.provider(ConfigurationModule_ProvidesConfigurationFactory.create(configurationModuleParam));
    this.networkRequestFactoryProducerProvider = DoubleCheck.provider(DeviceManagerModule_NetworkRequestFactoryProducerFactory.create(deviceManagerModuleParam, providesConfigurationProvider, providesContextProvider));
    // Adapts the device-manager producer to the NetworkRequestFactoryProducer type that the
    // network manager and other consumers take.
    this.networkRequestFactoryProducerProvider2 = DoubleCheck.provider(NetworkModule_NetworkRequestFactoryProducerFactory.create(networkModuleParam, networkRequestFactoryProducerProvider));
    // Left without DoubleCheck, unlike every other binding here, so consumers holding this
    // provider get a fresh module call per get().
    this.providesNetworkManagerProvider = NetworkModule_ProvidesNetworkManagerFactory.create(networkModuleParam, providesNetworkClientProvider, providesEventBusProvider, providesContextProvider, providesNetworkConnectivityListenerProvider, networkRequestFactoryProducerProvider2);
    this.provideSocketFactoryProvider = DoubleCheck.provider(NetworkModule_ProvideSocketFactoryFactory.create(networkModuleParam));
    // Registration needs the event bus, the network manager, the request producer and the socket
    // factory. Building it does not touch persistence.
    this.getRegistrationProcessorProvider = DoubleCheck.provider(DeviceManagerModule_GetRegistrationProcessorFactory.create(deviceManagerModuleParam, providesEventBusProvider, providesNetworkManagerProvider, networkRequestFactoryProducerProvider2, provideSocketFactoryProvider));
    this.providesObfuscatorProvider = DoubleCheck.provider(PersistenceModule_ProvidesObfuscatorFactory.create(persistenceModuleParam));
    this.providesCommandFactoryProvider = DoubleCheck.provider(PersistenceModule_ProvidesCommandFactoryFactory.create(persistenceModuleParam));
    this.providesSerializerProvider = DoubleCheck.provider(PersistenceModule_ProvidesSerializerFactory.create(persistenceModuleParam, providesObfuscatorProvider, providesCommandFactoryProvider));
    this.providesPersistenceSchedulerProvider = DoubleCheck.provider(PersistenceModule_ProvidesPersistenceSchedulerFactory.create(persistenceModuleParam));
    // The persistence manager uses context, serializer and scheduler. Snapshots, the lifecycle
    // manager and the analytics event queue all share this single instance.
    this.providesPersistenceManagerProvider = DoubleCheck.provider(PersistenceModule_ProvidesPersistenceManagerFactory.create(persistenceModuleParam, providesContextProvider, providesSerializerProvider, providesPersistenceSchedulerProvider));
    this.providesDevicePersistentSnapshotProvider = DoubleCheck.provider(DeviceManagerModule_ProvidesDevicePersistentSnapshotFactory.create(deviceManagerModuleParam, providesPersistenceManagerProvider));
    this.providesServerPersistentDeviceSnapshotProvider = DoubleCheck.provider(DeviceManagerModule_ProvidesServerPersistentDeviceSnapshotFactory.create(deviceManagerModuleParam, providesPersistenceManagerProvider));
    // Takes the most dependencies in the graph: network manager, event bus, request producer,
    // persistence, both snapshots and socket factory. Its first build therefore pulls the whole
    // persistence chain.
    this.providesServerStateCaptureProvider = DoubleCheck.provider(DeviceManagerModule_ProvidesServerStateCaptureFactory.create(deviceManagerModuleParam, providesContextProvider, providesNetworkManagerProvider, providesEventBusProvider, networkRequestFactoryProducerProvider2, providesPersistenceManagerProvider, providesServerPersistentDeviceSnapshotProvider, providesDevicePersistentSnapshotProvider, provideSocketFactoryProvider));
    // The device manager sits on the registration processor, the device snapshot and the command
    // store. Push and each in-app service except device-info depend on it, so requesting any of
    // those builds this branch first.
    this.providesDeviceManagerProvider = DoubleCheck.provider(DeviceManagerModule_ProvidesDeviceManagerFactory.create(deviceManagerModuleParam, providesContextProvider, providesEventBusProvider, getRegistrationProcessorProvider, providesDevicePersistentSnapshotProvider, providesServerStateCaptureProvider));
    this.providesUpdatesDecisionEngineProvider = DoubleCheck.provider(ServicesModule_ProvidesUpdatesDecisionEngineFactory.create(servicesModuleParam));
    // The lifecycle manager gets the decision engine, the event bus and the same persistence
    // instance the snapshots use.
    this.providesSdkLifecycleManagerProvider = DoubleCheck.provider(ServicesModule_ProvidesSdkLifecycleManagerFactory.create(servicesModuleParam, providesEventBusProvider, providesUpdatesDecisionEngineProvider, providesPersistenceManagerProvider));
    // The analytics event queue is backed by the shared persistence manager.
    this.provideEventQueueProvider = DoubleCheck.provider(AnalyticsModule_ProvideEventQueueFactory.create(analyticsModuleParam, providesPersistenceManagerProvider));
    // Analytics reads from that queue and reaches the server through the network manager, the
    // request producer and the socket factory.
    this.provideAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_ProvideAnalyticsFactory.create(analyticsModuleParam, provideEventQueueProvider, providesNetworkManagerProvider, providesEventBusProvider, networkRequestFactoryProducerProvider2, provideSocketFactoryProvider));
    this.providesAppConfigManagerProvider = DoubleCheck.provider(AppConfigModule_ProvidesAppConfigManagerFactory.create(appConfigModuleParam, providesEventBusProvider, networkRequestFactoryProducerProvider2, providesNetworkManagerProvider, provideSocketFactoryProvider, providesContextProvider));
    this.providesNotificationCreatorFactoryProvider = DoubleCheck.provider(PushModule_ProvidesNotificationCreatorFactoryFactory.create(pushModuleParam, providesContextProvider, providesConfigurationProvider));
    // Push needs the device manager, so requesting it first also builds registration, persistence
    // and the command store.
    this.providesPushManagerProvider = DoubleCheck.provider(PushModule_ProvidesPushManagerFactory.create(pushModuleParam, providesContextProvider, providesDeviceManagerProvider, providesNotificationCreatorFactoryProvider, providesConfigurationProvider));
    this.provideGeoManagerProvider = DoubleCheck.provider(GeoModule_ProvideGeoManagerFactory.create(geoModuleParam, providesContextProvider));
    this.apxNetworkRequestFactoryProducerProvider = DoubleCheck.provider(InAppModule_ApxNetworkRequestFactoryProducerFactory.create(inAppModuleParam, providesConfigurationProvider, providesContextProvider));
    // Device-info is the one in-app service built with the in-app module's own
    // MelrerelDeviceRequestFactoryProducer and without the device manager.
    this.provideDeviceInfoDMCServiceProvider = DoubleCheck.provider(InAppModule_ProvideDeviceInfoDMCServiceFactory.create(inAppModuleParam, providesContextProvider, providesEventBusProvider, providesNetworkManagerProvider, apxNetworkRequestFactoryProducerProvider, provideSocketFactoryProvider));
    this.dmcNetworkRequestFactoryProducerProvider = DoubleCheck.provider(InAppModule_DmcNetworkRequestFactoryProducerFactory.create(inAppModuleParam, providesConfigurationProvider, providesContextProvider));
    // Uses the DMC producer assigned just above. The native event service below reuses that same
    // producer.
    this.provideInEventAppServiceProvider = DoubleCheck.provider(InAppModule_ProvideInEventAppServiceFactory.create(inAppModuleParam, providesContextProvider, providesDeviceManagerProvider, providesEventBusProvider, providesNetworkManagerProvider, dmcNetworkRequestFactoryProducerProvider, provideSocketFactoryProvider));
    this.inAppInboxRequestFactoryProducerProvider = DoubleCheck.provider(InAppModule_InAppInboxRequestFactoryProducerFactory.create(inAppModuleParam, providesConfigurationProvider, providesContextProvider));
    this.provideInAppInboxServiceProvider = DoubleCheck.provider(InAppModule_ProvideInAppInboxServiceFactory.create(inAppModuleParam, providesContextProvider, providesDeviceManagerProvider, providesEventBusProvider, providesNetworkManagerProvider, inAppInboxRequestFactoryProducerProvider, provideSocketFactoryProvider));
    this.statisticsRequestFactoryProducerProvider = DoubleCheck.provider(InAppModule_StatisticsRequestFactoryProducerFactory.create(inAppModuleParam, providesConfigurationProvider, providesContextProvider));
    this.provideStatisticsServiceProvider = DoubleCheck.provider(InAppModule_ProvideStatisticsServiceFactory.create(inAppModuleParam, providesContextProvider, providesDeviceManagerProvider, providesEventBusProvider, providesNetworkManagerProvider, statisticsRequestFactoryProducerProvider, provideSocketFactoryProvider));
    this.provideNativeInEventAppServiceProvider = DoubleCheck.provider(InAppModule_ProvideNativeInEventAppServiceFactory.create(inAppModuleParam, providesContextProvider, providesDeviceManagerProvider, providesEventBusProvider, providesNetworkManagerProvider, dmcNetworkRequestFactoryProducerProvider, provideSocketFactoryProvider));
    // Must come last in the in-app branch because it takes all five in-app service providers
    // assigned above.
    this.providesInAppManagerProvider = DoubleCheck.provider(InAppModule_ProvidesInAppManagerFactory.create(inAppModuleParam, providesEventBusProvider, providesContextProvider, provideDeviceInfoDMCServiceProvider, provideInEventAppServiceProvider, provideInAppInboxServiceProvider, provideStatisticsServiceProvider, provideNativeInEventAppServiceProvider));
  }

  @Override
  public void inject(MelrerelService melrerelService) {
    // Fills the service's fields. Each get() in injectMelrerelService creates its singleton, and
    // that singleton's dependencies, if none exists yet. Injection is therefore where most of the
    // graph is first built.
    injectMelrerelService(melrerelService);
  }

  /**
   * Returns the single cached context. The connectivity listener, persistence, push, geo and the
   * in-app services receive the same instance.
   */
  @Override
  public Context getContext() {
    return providesContextProvider.get();
  }

  @Override
  public EventBus getEventBus() {
    return providesEventBusProvider.get();
  }

  /**
   * Skips the provider field and calls the module method directly with the cached client, bus,
   * context, listener and producer. The module method runs again on every call, so results from
   * two calls should not be assumed identical.
   */
  @Override
  public NetworkManager getNetworkManager() {
    return NetworkModule_ProvidesNetworkManagerFactory.providesNetworkManager(networkModule, providesNetworkClientProvider.get(), providesEventBusProvider.get(), providesContextProvider.get(), providesNetworkConnectivityListenerProvider.get(), networkRequestFactoryProducerProvider2.get());
  }

  /**
   * The same persistence object that backs the snapshots, the lifecycle manager and the analytics
   * queue.
   */
  @Override
  public Persistence getPersistenceManager() {
    return providesPersistenceManagerProvider.get();
  }

  @Override
  public AppConfigManager getAppConfigManager() {
    return providesAppConfigManagerProvider.get();
  }

  @Override
  public DeviceManager getDeviceManager() {
    // The first call builds the device branch, including registration, persistence and the command
    // store, unless inject already did.
    return providesDeviceManagerProvider.get();
  }

  @Override
  public PushManager getPushManager() {
    return providesPushManagerProvider.get();
  }

  @Override
  public InAppManager getInAppManager() {
    // The first call builds every in-app service, plus the device manager they depend on.
    return providesInAppManagerProvider.get();
  }

  @Override
  public InAppEventService getInAppEventService() {
    // Returns the same cached event service that the in-app manager holds.
    return provideInEventAppServiceProvider.get();
  }

  @Override
  public ServerProxyDeviceCommandStore getServerProxyDeviceCommandStore() {
    // Returns the cached command store, the same object the device manager was built with.
    return providesServerStateCaptureProvider.get();
  }

  /**
   * Fields are filled in the order below, and each get() builds its object on first use. The event
   * bus comes first; the in-app manager comes last and reuses the device manager already built for
   * the earlier fields. The same instance is returned.
   */
  private MelrerelService injectMelrerelService(MelrerelService instance) {
    MelrerelService_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    MelrerelService_MembersInjector.injectDeviceManager(instance, providesDeviceManagerProvider.get());
    MelrerelService_MembersInjector.injectSdkLifecycleManager(instance, providesSdkLifecycleManagerProvider.get());
    MelrerelService_MembersInjector.injectAnalytics(instance, provideAnalyticsProvider.get());
    MelrerelService_MembersInjector.injectAppConfigManager(instance, providesAppConfigManagerProvider.get());
    MelrerelService_MembersInjector.injectPushManager(instance, providesPushManagerProvider.get());
    MelrerelService_MembersInjector.injectGeoManager(instance, provideGeoManagerProvider.get());
    MelrerelService_MembersInjector.injectInAppManager(instance, providesInAppManagerProvider.get());
    return instance;
  }

  /**
   * Collects modules for one component. build() writes default modules back into these fields, so
   * calling build() twice reuses those module objects but produces a component with its own
   * separate caches.
   */
  public static final class Builder {
    private ServicesModule servicesModule;

    private NetworkModule networkModule;

    private PersistenceModule persistenceModule;

    private AppConfigModule appConfigModule;

    private DeviceManagerModule deviceManagerModule;

    private ConfigurationModule configurationModule;

    private PushModule pushModule;

    private GeoModule geoModule;

    private AnalyticsModule analyticsModule;

    private InAppModule inAppModule;

    private Builder() {
    }

    /**
     * Each setter rejects null through checkNotNull by throwing NullPointerException. Calling a
     * setter twice keeps the last module.
     */
    public Builder servicesModule(ServicesModule servicesModule) {
      this.servicesModule = Preconditions.checkNotNull(servicesModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder persistenceModule(PersistenceModule persistenceModule) {
      this.persistenceModule = Preconditions.checkNotNull(persistenceModule);
      return this;
    }

    public Builder appConfigModule(AppConfigModule appConfigModule) {
      this.appConfigModule = Preconditions.checkNotNull(appConfigModule);
      return this;
    }

    public Builder deviceManagerModule(DeviceManagerModule deviceManagerModule) {
      this.deviceManagerModule = Preconditions.checkNotNull(deviceManagerModule);
      return this;
    }

    public Builder configurationModule(ConfigurationModule configurationModule) {
      this.configurationModule = Preconditions.checkNotNull(configurationModule);
      return this;
    }

    public Builder pushModule(PushModule pushModule) {
      this.pushModule = Preconditions.checkNotNull(pushModule);
      return this;
    }

    public Builder geoModule(GeoModule geoModule) {
      this.geoModule = Preconditions.checkNotNull(geoModule);
      return this;
    }

    public Builder analyticsModule(AnalyticsModule analyticsModule) {
      this.analyticsModule = Preconditions.checkNotNull(analyticsModule);
      return this;
    }

    public Builder inAppModule(InAppModule inAppModule) {
      this.inAppModule = Preconditions.checkNotNull(inAppModule);
      return this;
    }

    public ServicesComponent build() {
      // No default exists for the services module. If it was never set, checkBuilderRequirement
      // throws IllegalStateException.
      Preconditions.checkBuilderRequirement(servicesModule, ServicesModule.class);
      if (networkModule == null) {
        // Optional modules that were never set are replaced with instances created by their
        // no-argument constructors.
        this.networkModule = new NetworkModule();
      }
      if (persistenceModule == null) {
        this.persistenceModule = new PersistenceModule();
      }
      if (appConfigModule == null) {
        this.appConfigModule = new AppConfigModule();
      }
      if (deviceManagerModule == null) {
        this.deviceManagerModule = new DeviceManagerModule();
      }
      // The configuration module is also required, with the same IllegalStateException when it is
      // missing.
      Preconditions.checkBuilderRequirement(configurationModule, ConfigurationModule.class);
      if (pushModule == null) {
        this.pushModule = new PushModule();
      }
      if (geoModule == null) {
        this.geoModule = new GeoModule();
      }
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      if (inAppModule == null) {
        this.inAppModule = new InAppModule();
      }
      // Every module is non-null at this point. No module provide method has run yet; objects are
      // built on first request.
      return new DaggerServicesComponent(servicesModule, networkModule, persistenceModule, appConfigModule, deviceManagerModule, configurationModule, pushModule, geoModule, analyticsModule, inAppModule);
    }
  }
}
