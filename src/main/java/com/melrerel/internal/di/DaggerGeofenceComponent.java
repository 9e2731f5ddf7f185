/*
 * Builds the object graph for the geofencing receivers, client and worker. The Builder collects
 * modules, and the constructor runs initialize once to wire providers. Each inject call then fills
 * an instance's fields from those providers. Every provider is wrapped in DoubleCheck, so each
 * dependency is created on first get and shared by all later injections through this component,
 * while the network manager is requested again per injection. Providers take one another as
 * inputs, so initialize must assign them in dependency order.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.AlarmReceiver;
import com.melrerel.internal.geo.AlarmReceiver_MembersInjector;
import com.melrerel.internal.geo.GeofenceReceiver;
import com.melrerel.internal.geo.GeofenceReceiver_MembersInjector;
import com.melrerel.internal.geo.geofencing.GeofencingWorker;
import com.melrerel.internal.geo.geofencing.GeofencingWorker_MembersInjector;
import com.melrerel.internal.geo.geofencing.MappGeofencingClient;
import com.melrerel.internal.geo.geofencing.MappGeofencingClient_MembersInjector;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class DaggerGeofenceComponent implements GeofenceComponent {
  /**
   * Kept past construction only because getNetworkManager needs the module on every call; the
   * other modules are used up inside initialize.
   */
  private final NetworkModule networkModule;

  /**
   * Each provider field below is assigned once in initialize and wrapped in DoubleCheck, so its
   * get returns the same instance after the first call.
   */
  private Provider<SSLSocketFactory> provideSocketFactoryProvider;

  private Provider<Context> providesContextProvider;

  private Provider<EventBus> providesEventBusProvider;

  private Provider<Configuration> providesConfigurationProvider;

  private Provider<MelrerelDeviceRequestFactoryProducer>
      melrerelDeviceRequestFactoryProducerProvider;

  private Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider;

  private Provider<NetworkClient> providesNetworkClientProvider;

  private Provider<NetworkConnectivityListener> providesNetworkConnectivityListenerProvider;

  private DaggerGeofenceComponent(
      ReceiverModule receiverModuleParam,
      ContextModule contextModuleParam,
      NetworkModule networkModuleParam,
      DeviceManagerModule deviceManagerModuleParam,
      ConfigurationModule configurationModuleParam) {
    // Stored before initialize so getNetworkManager can reach it; one of the receiver or context
    // module params may be null here, and build has already ensured they are not both null.
    networkModule = networkModuleParam;
    initialize(
        receiverModuleParam,
        contextModuleParam,
        networkModuleParam,
        deviceManagerModuleParam,
        configurationModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Not backed by a cached provider: each call hands the module's factory method the shared
   * client, event bus, context, connectivity listener and request producer, so injecting an
   * AlarmReceiver and then a GeofenceReceiver asks the module twice.
   */
  private NetworkManager getNetworkManager() {
    return NetworkModule_ProvidesNetworkManagerFactory.providesNetworkManager(
        networkModule,
        providesNetworkClientProvider.get(),
        providesEventBusProvider.get(),
        providesContextProvider.get(),
        providesNetworkConnectivityListenerProvider.get(),
        networkRequestFactoryProducerProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(
      final ReceiverModule receiverModuleParam,
      final ContextModule contextModuleParam,
      final NetworkModule networkModuleParam,
      final DeviceManagerModule deviceManagerModuleParam,
      final ConfigurationModule configurationModuleParam) {
    // Socket factory and network client depend only on the network module, so they can be assigned
    // before anything else.
    this.provideSocketFactoryProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideSocketFactoryFactory.create(networkModuleParam));
    this.providesNetworkClientProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesNetworkClientFactory.create(networkModuleParam));
    // Context and event bus come from whichever of the two modules the builder was given.
    if (receiverModuleParam != null) {
      this.providesEventBusProvider =
          DoubleCheck.provider(ReceiverModule_ProvidesEventBusFactory.create(receiverModuleParam));
      this.providesContextProvider =
          DoubleCheck.provider(ReceiverModule_ProvidesContextFactory.create(receiverModuleParam));
    } else {
      this.providesEventBusProvider =
          DoubleCheck.provider(ContextModule_ProvidesEventBusFactory.create(contextModuleParam));
      this.providesContextProvider =
          DoubleCheck.provider(ContextModule_ProvidesContextFactory.create(contextModuleParam));
    }
    // Must follow the context and event bus assignments, because those provider fields are passed
    // in here and would still be null if this ran earlier.
    this.providesNetworkConnectivityListenerProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesNetworkConnectivityListenerFactory.create(
                networkModuleParam, providesContextProvider, providesEventBusProvider));
    this.providesConfigurationProvider =
        DoubleCheck.provider(
            ConfigurationModule_ProvidesConfigurationFactory.create(configurationModuleParam));
    // Depends on the configuration and context providers assigned above.
    this.melrerelDeviceRequestFactoryProducerProvider =
        DoubleCheck.provider(
            DeviceManagerModule_NetworkRequestFactoryProducerFactory.create(
                deviceManagerModuleParam, providesConfigurationProvider, providesContextProvider));
    // Assigned last because it wraps the device request factory producer provider;
    // getNetworkManager and every inject method read it.
    this.networkRequestFactoryProducerProvider =
        DoubleCheck.provider(
            NetworkModule_NetworkRequestFactoryProducerFactory.create(
                networkModuleParam, melrerelDeviceRequestFactoryProducerProvider));
  }

  @Override
  public void inject(AlarmReceiver alarmReceiver) {
    injectAlarmReceiver(alarmReceiver);
  }

  @Override
  public void inject(GeofenceReceiver geofenceReceiver) {
    injectGeofenceReceiver(geofenceReceiver);
  }

  @Override
  public void inject(MappGeofencingClient mappGeofencingClient) {
    injectMappGeofencingClient(mappGeofencingClient);
  }

  @Override
  public void inject(GeofencingWorker geofencingWorker) {
    injectGeofencingWorker(geofencingWorker);
  }

  /**
   * getNetworkManager calls get on every shared provider, so the first injection of any kind
   * creates and caches the whole graph; the returned instance is not used by inject.
   */
  private AlarmReceiver injectAlarmReceiver(AlarmReceiver instance) {
    AlarmReceiver_MembersInjector.injectSslSocketFactory(
        instance, provideSocketFactoryProvider.get());
    AlarmReceiver_MembersInjector.injectNetworkManager(instance, getNetworkManager());
    AlarmReceiver_MembersInjector.injectNetworkRequestProducer(
        instance, networkRequestFactoryProducerProvider.get());
    return instance;
  }

  private GeofenceReceiver injectGeofenceReceiver(GeofenceReceiver instance) {
    GeofenceReceiver_MembersInjector.injectSslSocketFactory(
        instance, provideSocketFactoryProvider.get());
    GeofenceReceiver_MembersInjector.injectNetworkManager(instance, getNetworkManager());
    GeofenceReceiver_MembersInjector.injectNetworkRequestProducer(
        instance, networkRequestFactoryProducerProvider.get());
    return instance;
  }

  private MappGeofencingClient injectMappGeofencingClient(MappGeofencingClient instance) {
    MappGeofencingClient_MembersInjector.injectSslSocketFactory(
        instance, provideSocketFactoryProvider.get());
    MappGeofencingClient_MembersInjector.injectNetworkManager(instance, getNetworkManager());
    MappGeofencingClient_MembersInjector.injectNetworkRequestProducer(
        instance, networkRequestFactoryProducerProvider.get());
    // Unlike the two receivers, the client and the worker also receive the shared event bus.
    MappGeofencingClient_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    return instance;
  }

  private GeofencingWorker injectGeofencingWorker(GeofencingWorker instance) {
    GeofencingWorker_MembersInjector.injectSslSocketFactory(
        instance, provideSocketFactoryProvider.get());
    GeofencingWorker_MembersInjector.injectNetworkManager(instance, getNetworkManager());
    GeofencingWorker_MembersInjector.injectNetworkRequestProducer(
        instance, networkRequestFactoryProducerProvider.get());
    GeofencingWorker_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    return instance;
  }

  /**
   * Each setter rejects null through Preconditions.checkNotNull, and a later call replaces an
   * earlier value.
   */
  public static final class Builder {
    private NetworkModule networkModule;

    private DeviceManagerModule deviceManagerModule;

    private ConfigurationModule configurationModule;

    private ReceiverModule receiverModule;

    private ContextModule contextModule;

    private Builder() {}

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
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

    public Builder receiverModule(ReceiverModule receiverModule) {
      this.receiverModule = Preconditions.checkNotNull(receiverModule);
      return this;
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    /**
     * Only checks for null and then discards the module; no provider in this component reads it.
     */
    @Deprecated
    public Builder persistenceModule(PersistenceModule persistenceModule) {
      Preconditions.checkNotNull(persistenceModule);
      return this;
    }

    /**
     * A receiver or a context module, and the configuration module, have no default and must be
     * supplied, or an IllegalStateException names the missing one. Network and device manager modules fall back to
     * new instances when unset.
     */
    public GeofenceComponent build() {
      // The message names only ReceiverModule, although a ContextModule alone also passes this
      // check.
      if (receiverModule == null && contextModule == null) {
        throw new IllegalStateException(ReceiverModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (deviceManagerModule == null) {
        this.deviceManagerModule = new DeviceManagerModule();
      }
      if (configurationModule == null) {
        throw new IllegalStateException(
            ConfigurationModule.class.getCanonicalName() + " must be set");
      }
      // Network and device manager modules are non-null here; the context module may still be null
      // when a receiver module was set.
      return new DaggerGeofenceComponent(
          receiverModule, contextModule, networkModule, deviceManagerModule, configurationModule);
    }
  }
}
