/*
 * Builds the SDK's main object graph from ten modules and exposes it to MelrerelService and to
 * callers of the getters. The builder requires ServiceModule and ConfigModule and creates defaults
 * for the rest. initialize then links the factories leaf-first, from event bus and context through
 * networking, persistence and command stores up to the device, push, analytics and in-app
 * managers. inject and the getters only read providers set up there; the private constructor runs
 * initialize before any of them can be reached.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.api.request.ApxRequestFactoryProducer;
import com.melrerel.internal.command.CommandRegistry;
import com.melrerel.internal.commandstore.DeviceStateStore;
import com.melrerel.internal.commandstore.ServerProxyCommandStore;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.device.RegistrationProcessor;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.GeoFenceManager;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.inapp.StatisticsEventService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.inapp.api.InAppInboxRequestFactoryProducer;
import com.melrerel.internal.inapp.api.StatisticsRequestFactoryProducer;
import com.melrerel.internal.lifecycle.LifecycleObserver;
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
import com.melrerel.internal.service.AppConfigCache;
import com.melrerel.internal.service.MelrerelService;
import com.melrerel.internal.service.MelrerelServiceMembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

/**
 * Main SDK component. All bindings except the network manager are DoubleCheck singletons scoped to
 * this component instance, so the getters and injectMelrerelService hand out the same objects on
 * repeat calls.
 */
public final class DaggerServicesComponent implements ServicesComponent {
  /**
   * Event bus and context are the most shared inputs: nearly every provider below takes one or
   * both.
   */
  private Provider<EventBus> eventBusProvider;
  private Provider<Context> contextProvider;
  private Provider<NetworkClient> networkClientProvider;
  private Provider<NetworkConnectivityListener> networkConnectivityListenerProvider;
  /**
   * Typed as the concrete factory and passed as-is to the registration processor, server proxy
   * store, analytics, config cache and in-app services. Each of those calls into
   * NetworkManagerFactory separately when it is first built.
   */
  private NetworkManagerFactory networkManagerProvider;
  private Provider<SdkConfig> configProvider;
  /**
   * There are two ApxRequestFactoryProducer bindings. This one is built through DeviceModule and
   * feeds requestFactoryProducerProvider; apxRequestFactoryProducerProvider is built through
   * InAppModule. They sit in separate DoubleCheck wrappers, so each caches its own instance.
   */
  private Provider<ApxRequestFactoryProducer> apiClientProvider;
  private Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider;
  private Provider<SSLSocketFactory> sslSocketFactoryProvider;
  private Provider<RegistrationProcessor> registrationProcessorProvider;
  private Provider<Obfuscator<String>> obfuscatorProvider;
  private Provider<CommandRegistry> commandProvider;
  private Provider<Serializer<String>> serializerProvider;
  private Provider<PersistenceScheduler> schedulerProvider;
  private Provider<Persistence> persistenceProvider;
  /**
   * The two DeviceStateStore providers come from different factories. The primary store goes only
   * to the device manager, and the secondary store only to the server proxy command store.
   */
  private Provider<DeviceStateStore> primaryCommandStoreProvider;
  private Provider<DeviceStateStore> secondaryCommandStoreProvider;
  private Provider<ServerProxyCommandStore> serverProxyDeviceCommandStoreProvider;
  private Provider<DeviceManager> deviceManagerProvider;
  private Provider<UpdatesDecisionEngine> engineProvider;
  private Provider<LifecycleObserver> lifecycleObserverProvider;
  private Provider<EventQueue> eventQueueProvider;
  private Provider<Analytics> analyticsProvider;
  private Provider<AppConfigCache> appConfigManagerProvider;
  private Provider<NotificationCreatorFactory> notificationFactoryProvider;
  private Provider<PushManager> pushManagerProvider;
  private Provider<GeoFenceManager> geoFenceManagerProvider;
  /**
   * Read only by deviceInfoDMCServiceProvider.
   */
  private Provider<ApxRequestFactoryProducer> apxRequestFactoryProducerProvider;
  private Provider<DeviceInfoDMCService> deviceInfoDMCServiceProvider;
  private Provider<DMCDeviceRequestFactoryProducer> dmcDeviceRequestFactoryProducerProvider;
  private Provider<InAppEventService> inAppEventServiceProvider;
  private Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider;
  private Provider<InAppInboxEventService> inAppInboxEventServiceProvider;
  private Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider;
  private Provider<StatisticsEventService> statisticsEventServiceProvider;
  private Provider<InAppManager> inAppManagerProvider;
  /**
   * Needed by getNetworkManager. It is assigned last in initialize, which works because nothing
   * reads it until construction has finished.
   */
  private NetworkModule appModule;

  private DaggerServicesComponent(ServicesComponentBuilder builder) {
    this.initialize(builder);
  }

  public static ServicesComponentBuilder builder() {
    return new ServicesComponentBuilder();
  }

  /**
   * Providers are created leaf-first because each create call captures the current field values.
   * For instance, the serializer needs its two PersistenceModule inputs first, and persistence
   * needs the serializer and scheduler. Reordering would give a factory a null provider that fails
   * on its first get().
   */
  private void initialize(ServicesComponentBuilder builder) {
    this.eventBusProvider = DoubleCheck.provider(EventBusFactory.create(builder.platformModule));
    this.contextProvider = DoubleCheck.provider(ServiceContextFactory.create(builder.platformModule));
    this.networkClientProvider = DoubleCheck.provider(NetworkClientFactory.create(builder.appModule));
    this.networkConnectivityListenerProvider = DoubleCheck.provider(NetworkConnectivityListenerFactory.create(builder.appModule, this.contextProvider, this.eventBusProvider));
    this.networkManagerProvider = NetworkManagerFactory.create(builder.appModule, this.networkClientProvider, this.eventBusProvider, this.contextProvider, this.networkConnectivityListenerProvider);
    // Config feeds the API client, which feeds the request factory producer. That producer is then
    // shared by registration, the server proxy store, analytics and the config cache.
    this.configProvider = DoubleCheck.provider(ConfigFactory.create(builder.geoModule));
    this.apiClientProvider = DoubleCheck.provider(ApiClientFactory.create(builder.deviceModule, this.configProvider, this.contextProvider));
    this.requestFactoryProducerProvider = DoubleCheck.provider(NetworkRequestFactoryProducerFactory.create(builder.appModule, this.apiClientProvider));
    this.sslSocketFactoryProvider = DoubleCheck.provider(SslSocketFactoryFactory.create(builder.appModule));
    // The processor itself is cached, but the network manager it holds is fetched from the
    // unwrapped factory at its first get().
    this.registrationProcessorProvider = DoubleCheck.provider(RegistrationProcessorFactory.create(builder.deviceModule, this.eventBusProvider, this.networkManagerProvider, this.requestFactoryProducerProvider, this.sslSocketFactoryProvider));
    this.obfuscatorProvider = DoubleCheck.provider(ObfuscatorFactory.create(builder.persistenceModule));
    this.commandProvider = DoubleCheck.provider(CommandFactory.create(builder.persistenceModule));
    this.serializerProvider = DoubleCheck.provider(SerializerFactory.create(builder.persistenceModule, this.obfuscatorProvider, this.commandProvider));
    this.schedulerProvider = DoubleCheck.provider(PersistenceSchedulerFactory.create(builder.persistenceModule));
    // The primary and secondary command stores, the server proxy store, the event queue and the
    // lifecycle observer all receive this same cached Persistence.
    this.persistenceProvider = DoubleCheck.provider(PersistenceFactory.create(builder.persistenceModule, this.contextProvider, this.serializerProvider, this.schedulerProvider));
    this.primaryCommandStoreProvider = DoubleCheck.provider(PrimaryCommandStoreFactory.create(builder.deviceModule, this.persistenceProvider));
    this.secondaryCommandStoreProvider = DoubleCheck.provider(SecondaryCommandStoreFactory.create(builder.deviceModule, this.persistenceProvider));
    // This needs persistence and the secondary store, and the device manager on the next line
    // needs it, so it must stay between them.
    this.serverProxyDeviceCommandStoreProvider = DoubleCheck.provider(CommandQueueFactory.create(builder.deviceModule, this.networkManagerProvider, this.eventBusProvider, this.requestFactoryProducerProvider, this.persistenceProvider, this.secondaryCommandStoreProvider, this.sslSocketFactoryProvider));
    this.deviceManagerProvider = DoubleCheck.provider(DeviceFactory.create(builder.deviceModule, this.contextProvider, this.eventBusProvider, this.registrationProcessorProvider, this.primaryCommandStoreProvider, this.serverProxyDeviceCommandStoreProvider));
    // The decision engine and lifecycle observer both come from the ServiceModule held in
    // platformModule. The observer also takes the event bus and persistence.
    this.engineProvider = DoubleCheck.provider(UpdatesDecisionEngineFactory.create(builder.platformModule));
    this.lifecycleObserverProvider = DoubleCheck.provider(LifecycleObserverFactory.create(builder.platformModule, this.eventBusProvider, this.engineProvider, this.persistenceProvider));
    // The event queue comes from the AnalyticsModule held in serviceModule and rests on
    // persistence. Analytics then takes the queue along with the network pieces.
    this.eventQueueProvider = DoubleCheck.provider(EventQueueFactory.create(builder.serviceModule, this.persistenceProvider));
    this.analyticsProvider = DoubleCheck.provider(AnalyticsFactory.create(builder.serviceModule, this.eventQueueProvider, this.networkManagerProvider, this.eventBusProvider, this.requestFactoryProducerProvider, this.sslSocketFactoryProvider));
    // Filled by MelrerelServiceFactory from the MelrerelServiceModule held in deviceSubModule.
    // Both getAppConfigManager and injectMelrerelService read this provider.
    this.appConfigManagerProvider = DoubleCheck.provider(MelrerelServiceFactory.create(builder.deviceSubModule, this.eventBusProvider, this.requestFactoryProducerProvider, this.networkManagerProvider, this.sslSocketFactoryProvider, this.contextProvider));
    this.notificationFactoryProvider = DoubleCheck.provider(NotificationCreatorProviderFactory.create(builder.analyticsModule, this.contextProvider, this.configProvider));
    // The push manager needs the notification creator factory from the line above and the device
    // manager, so both must already exist.
    this.pushManagerProvider = DoubleCheck.provider(PushManagerFactory.create(builder.analyticsModule, this.contextProvider, this.deviceManagerProvider, this.notificationFactoryProvider, this.configProvider));
    // The geofence manager needs only context, taken from the GeoModule held in inAppModule.
    this.geoFenceManagerProvider = DoubleCheck.provider(GeoFactory.create(builder.inAppModule, this.contextProvider));
    this.apxRequestFactoryProducerProvider = DoubleCheck.provider(ApxRequestFactoryProducerFactory.create(builder.inboxModule, this.configProvider, this.contextProvider));
    this.deviceInfoDMCServiceProvider = DoubleCheck.provider(DeviceInfoDmcServiceFactory.create(builder.inboxModule, this.contextProvider, this.eventBusProvider, this.networkManagerProvider, this.apxRequestFactoryProducerProvider, this.sslSocketFactoryProvider));
    // Each in-app service pairs with its own request factory producer from InAppModule, built from
    // config and context. These producers are cached separately from each other and from
    // apiClientProvider.
    this.dmcDeviceRequestFactoryProducerProvider = DoubleCheck.provider(DmcRequestFactoryProducerFactory.create(builder.inboxModule, this.configProvider, this.contextProvider));
    this.inAppEventServiceProvider = DoubleCheck.provider(InAppEventServiceFactory.create(builder.inboxModule, this.contextProvider, this.deviceManagerProvider, this.eventBusProvider, this.networkManagerProvider, this.dmcDeviceRequestFactoryProducerProvider, this.sslSocketFactoryProvider));
    this.inAppInboxRequestFactoryProducerProvider = DoubleCheck.provider(InAppInboxRequestFactoryProducerFactory.create(builder.inboxModule, this.configProvider, this.contextProvider));
    this.inAppInboxEventServiceProvider = DoubleCheck.provider(InAppInboxEventServiceFactory.create(builder.inboxModule, this.contextProvider, this.deviceManagerProvider, this.eventBusProvider, this.networkManagerProvider, this.inAppInboxRequestFactoryProducerProvider, this.sslSocketFactoryProvider));
    this.statisticsRequestFactoryProducerProvider = DoubleCheck.provider(StatisticsRequestFactoryProducerFactory.create(builder.inboxModule, this.configProvider, this.contextProvider));
    this.statisticsEventServiceProvider = DoubleCheck.provider(StatisticsEventServiceFactory.create(builder.inboxModule, this.contextProvider, this.deviceManagerProvider, this.eventBusProvider, this.networkManagerProvider, this.statisticsRequestFactoryProducerProvider, this.sslSocketFactoryProvider));
    // The in-app manager is the last link. It needs the device info, in-app event, inbox and
    // statistics services, and every one of those except device info needs the device manager.
    this.inAppManagerProvider = DoubleCheck.provider(InAppManagerFactory.create(builder.inboxModule, this.eventBusProvider, this.contextProvider, this.deviceInfoDMCServiceProvider, this.inAppEventServiceProvider, this.inAppInboxEventServiceProvider, this.statisticsEventServiceProvider));
    this.appModule = builder.appModule;
  }

  /**
   * Injection happens in place on the passed service, so the instance returned by the helper is
   * not needed.
   */
  @Override
  public void inject(MelrerelService melrerelService) {
    this.injectMelrerelService(melrerelService);
  }

  /**
   * Each getter hands back the cached instance. A first call builds that binding and everything it
   * depends on, unless injection has already done so.
   */
  @Override
  public Context getContext() {
    return (Context)this.contextProvider.get();
  }

  @Override
  public EventBus getEventBus() {
    return (EventBus)this.eventBusProvider.get();
  }

  @Override
  public NetworkManager getNetworkManager() {
    // Calls the static provider method directly rather than networkManagerProvider, using the
    // cached client, bus, context and listener. This component keeps no copy of the manager it
    // returns.
    return NetworkManagerFactory.provideNetworkManager(this.appModule, (NetworkClient)this.networkClientProvider.get(), (EventBus)this.eventBusProvider.get(), (Context)this.contextProvider.get(), (NetworkConnectivityListener)this.networkConnectivityListenerProvider.get());
  }

  @Override
  public Persistence getPersistenceManager() {
    return (Persistence)this.persistenceProvider.get();
  }

  @Override
  public AppConfigCache getAppConfigManager() {
    return (AppConfigCache)this.appConfigManagerProvider.get();
  }

  @Override
  public DeviceManager getDeviceManager() {
    return (DeviceManager)this.deviceManagerProvider.get();
  }

  @Override
  public PushManager getPushManager() {
    return (PushManager)this.pushManagerProvider.get();
  }

  @Override
  public InAppManager getInAppManager() {
    return (InAppManager)this.inAppManagerProvider.get();
  }

  @Override
  public InAppEventService getInAppEventService() {
    return (InAppEventService)this.inAppEventServiceProvider.get();
  }

  @Override
  public ServerProxyCommandStore getServerProxyDeviceCommandStore() {
    return (ServerProxyCommandStore)this.serverProxyDeviceCommandStoreProvider.get();
  }

  /**
   * Fills eight fields from cached providers. The first get on deviceManagerProvider builds the
   * registration processor, persistence and the command stores too, so the first injection can do
   * most of the graph's construction.
   */
  private MelrerelService injectMelrerelService(MelrerelService instance) {
    MelrerelServiceMembersInjector.injectEventBus(instance, (EventBus)this.eventBusProvider.get());
    MelrerelServiceMembersInjector.injectDeviceManager(instance, (DeviceManager)this.deviceManagerProvider.get());
    MelrerelServiceMembersInjector.injectLifecycleObserver(instance, (LifecycleObserver)this.lifecycleObserverProvider.get());
    MelrerelServiceMembersInjector.injectAnalytics(instance, (Analytics)this.analyticsProvider.get());
    MelrerelServiceMembersInjector.injectAppConfigManager(instance, (AppConfigCache)this.appConfigManagerProvider.get());
    MelrerelServiceMembersInjector.injectPushManager(instance, (PushManager)this.pushManagerProvider.get());
    MelrerelServiceMembersInjector.injectGeoFenceManager(instance, (GeoFenceManager)this.geoFenceManagerProvider.get());
    MelrerelServiceMembersInjector.injectInAppManager(instance, (InAppManager)this.inAppManagerProvider.get());
    return instance;
  }

  /**
   * Each field is filled by the setter whose parameter has its type. serviceModule holds the
   * AnalyticsModule, analyticsModule the PushModule, inAppModule the GeoModule, inboxModule the
   * InAppModule, deviceSubModule the MelrerelServiceModule, and geoModule the ConfigModule.
   */
  public static final class ServicesComponentBuilder {
    private ServiceModule platformModule;
    private NetworkModule appModule;
    private ConfigModule geoModule;
    private DeviceModule deviceModule;
    private PersistenceModule persistenceModule;
    private AnalyticsModule serviceModule;
    private MelrerelServiceModule deviceSubModule;
    private PushModule analyticsModule;
    private GeoModule inAppModule;
    private InAppModule inboxModule;

    private ServicesComponentBuilder() {
    }

    /**
     * ServiceModule is checked before any default is applied, and ConfigModule after NetworkModule
     * gets its default. Every other missing module is created with its no-arg constructor. For
     * example, builder().setGeoModule(c).build() throws an IllegalStateException naming
     * ServiceModule; adding setPlatformModule(p) makes it succeed with eight default modules.
     */
    public ServicesComponent build() {
      if (this.platformModule == null) {
        throw new IllegalStateException(ServiceModule.class.getCanonicalName() + " must be set");
      } else {
        if (this.appModule == null) {
          this.appModule = new NetworkModule();
        }

        if (this.geoModule == null) {
          throw new IllegalStateException(ConfigModule.class.getCanonicalName() + " must be set");
        } else {
          if (this.deviceModule == null) {
            this.deviceModule = new DeviceModule();
          }

          if (this.persistenceModule == null) {
            this.persistenceModule = new PersistenceModule();
          }

          if (this.serviceModule == null) {
            this.serviceModule = new AnalyticsModule();
          }

          if (this.deviceSubModule == null) {
            this.deviceSubModule = new MelrerelServiceModule();
          }

          if (this.analyticsModule == null) {
            this.analyticsModule = new PushModule();
          }

          if (this.inAppModule == null) {
            this.inAppModule = new GeoModule();
          }

          if (this.inboxModule == null) {
            this.inboxModule = new InAppModule();
          }

          return new DaggerServicesComponent(this);
        }
      }
    }

    /**
     * As with every setter here, null throws at once through checkNotNull rather than at build
     * time.
     */
    public ServicesComponentBuilder setPlatformModule(ServiceModule serviceModule) {
      this.platformModule = (ServiceModule)Preconditions.checkNotNull(serviceModule);
      return this;
    }

    public ServicesComponentBuilder setAppModule(NetworkModule networkModule) {
      this.appModule = (NetworkModule)Preconditions.checkNotNull(networkModule);
      return this;
    }

    public ServicesComponentBuilder setPersistenceModule(PersistenceModule persistenceModule) {
      this.persistenceModule = (PersistenceModule)Preconditions.checkNotNull(persistenceModule);
      return this;
    }

    public ServicesComponentBuilder setDeviceSubModule(MelrerelServiceModule melrerelServiceModule) {
      this.deviceSubModule = (MelrerelServiceModule)Preconditions.checkNotNull(melrerelServiceModule);
      return this;
    }

    public ServicesComponentBuilder setDeviceModule(DeviceModule deviceModule) {
      this.deviceModule = (DeviceModule)Preconditions.checkNotNull(deviceModule);
      return this;
    }

    public ServicesComponentBuilder setGeoModule(ConfigModule configModule) {
      this.geoModule = (ConfigModule)Preconditions.checkNotNull(configModule);
      return this;
    }

    /**
     * The setter name follows the field, not the parameter: setAnalyticsModule takes a PushModule,
     * and setServiceModule below takes an AnalyticsModule.
     */
    public ServicesComponentBuilder setAnalyticsModule(PushModule pushModule) {
      this.analyticsModule = (PushModule)Preconditions.checkNotNull(pushModule);
      return this;
    }

    public ServicesComponentBuilder setServiceModule(AnalyticsModule analyticsModule) {
      this.serviceModule = (AnalyticsModule)Preconditions.checkNotNull(analyticsModule);
      return this;
    }

    public ServicesComponentBuilder setInAppModule(GeoModule geoModule) {
      this.inAppModule = (GeoModule)Preconditions.checkNotNull(geoModule);
      return this;
    }

    public ServicesComponentBuilder setInboxModule(InAppModule appModule) {
      this.inboxModule = (InAppModule)Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
