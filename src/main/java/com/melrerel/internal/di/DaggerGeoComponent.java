/*
 * Implements GeoComponent by wiring providers from the services, network, device-manager and
 * configuration modules, then using them to fill fields on GeoFenceService and
 * GeoFenceTransitionsIntentService. Builder collects the modules, the constructor calls
 * initialize() once to create the providers, and the two inject methods then read them. Every
 * stored provider is wrapped in DoubleCheck, so the socket factory, event bus, request producer
 * and the rest are obtained once per component and shared by both services. NetworkManager is the
 * exception: getNetworkManager assembles it afresh on every injection.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.GeoFenceService;
import com.melrerel.internal.geo.GeoFenceService_MembersInjector;
import com.melrerel.internal.geo.GeoFenceTransitionsIntentService;
import com.melrerel.internal.geo.GeoFenceTransitionsIntentService_MembersInjector;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class DaggerGeoComponent implements GeoComponent {
  /**
   * Kept as a field, unlike the other modules, because getNetworkManager calls the network module
   * directly on each use instead of going through a stored provider.
   */
  private final NetworkModule networkModule;

  private Provider<SSLSocketFactory> provideSocketFactoryProvider;

  private Provider<NetworkClient> providesNetworkClientProvider;

  private Provider<EventBus> providesEventBusProvider;

  private Provider<Context> providesContextProvider;

  private Provider<NetworkConnectivityListener> providesNetworkConnectivityListenerProvider;

  private Provider<Configuration> providesConfigurationProvider;

  private Provider<MelrerelDeviceRequestFactoryProducer> networkRequestFactoryProducerProvider;

  private Provider<NetworkRequestFactoryProducer> networkRequestProducerProvider;

  private DaggerGeoComponent(
      ServicesModule servicesModuleParam,
      NetworkModule networkModuleParam,
      DeviceManagerModule deviceManagerModuleParam,
      ConfigurationModule configurationModuleParam) {
    networkModule = networkModuleParam;

    initialize(servicesModuleParam, networkModuleParam, deviceManagerModuleParam, configurationModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * No provider caches this result. Each call resolves the five cached dependencies and asks
   * NetworkModule for a NetworkManager. Injecting GeoFenceService and then
   * GeoFenceTransitionsIntentService therefore makes two such calls, which share the same client,
   * bus, context, listener and request producer.
   */
  private NetworkManager getNetworkManager() {
    return NetworkModule_ProvidesNetworkManagerFactory.providesNetworkManager(
        networkModule,
        providesNetworkClientProvider.get(),
        providesEventBusProvider.get(),
        providesContextProvider.get(),
        providesNetworkConnectivityListenerProvider.get(),
        networkRequestProducerProvider.get());
  }

  /**
   * Order matters because each create() call captures the provider fields as they are at that
   * moment. The connectivity listener needs the context and event-bus providers, the device
   * request-factory producer needs configuration and context, and the network request producer
   * needs the device producer. Moving a line above its inputs would hand a null provider to the
   * dependent factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final ServicesModule servicesModuleParam,
      final NetworkModule networkModuleParam,
      final DeviceManagerModule deviceManagerModuleParam,
      final ConfigurationModule configurationModuleParam) {
    // DoubleCheck.provider keeps the first value obtained from the wrapped factory and returns it
    // on later calls, which gives these bindings single-instance behaviour within this component.
    this.provideSocketFactoryProvider =
        DoubleCheck.provider(NetworkModule_ProvideSocketFactoryFactory.create(networkModuleParam));
    this.providesNetworkClientProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesNetworkClientFactory.create(networkModuleParam));
    this.providesEventBusProvider =
        DoubleCheck.provider(ServicesModule_ProvidesEventBusFactory.create(servicesModuleParam));
    this.providesContextProvider =
        DoubleCheck.provider(ServicesModule_ProvidesContextFactory.create(servicesModuleParam));
    this.providesNetworkConnectivityListenerProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesNetworkConnectivityListenerFactory.create(
                networkModuleParam, providesContextProvider, providesEventBusProvider));
    this.providesConfigurationProvider =
        DoubleCheck.provider(ConfigurationModule_ProvidesConfigurationFactory.create(configurationModuleParam));
    this.networkRequestFactoryProducerProvider = DoubleCheck.provider(DeviceManagerModule_NetworkRequestFactoryProducerFactory.create(deviceManagerModuleParam, providesConfigurationProvider, providesContextProvider));
    this.networkRequestProducerProvider =
        DoubleCheck.provider(
            NetworkModule_NetworkRequestFactoryProducerFactory.create(
                networkModuleParam, networkRequestFactoryProducerProvider));
  }

  @Override
  public void inject(GeoFenceTransitionsIntentService geoFenceTransitionsIntentService) {
    injectGeoFenceTransitionsIntentService(geoFenceTransitionsIntentService);
  }

  @Override
  public void inject(GeoFenceService geoFenceService) {
    injectGeoFenceService(geoFenceService);
  }

  /**
   * Sets fields through the member injectors. The socket factory and request producer are the
   * shared cached instances, while the NetworkManager is newly requested.
   */
  private GeoFenceTransitionsIntentService injectGeoFenceTransitionsIntentService(
      GeoFenceTransitionsIntentService instance) {
    GeoFenceTransitionsIntentService_MembersInjector.injectSslSocketFactory(
        instance, provideSocketFactoryProvider.get());
    GeoFenceTransitionsIntentService_MembersInjector.injectNetworkManager(
        instance, getNetworkManager());
    GeoFenceTransitionsIntentService_MembersInjector.injectNetworkRequestProducer(
        instance, networkRequestProducerProvider.get());
    return instance;
  }

  /**
   * Same as for the intent service, plus the event bus, which is the same instance that was handed
   * to the connectivity listener and to the network manager.
   */
  private GeoFenceService injectGeoFenceService(GeoFenceService instance) {
    GeoFenceService_MembersInjector.injectSslSocketFactory(
        instance, provideSocketFactoryProvider.get());
    GeoFenceService_MembersInjector.injectNetworkManager(instance, getNetworkManager());
    GeoFenceService_MembersInjector.injectNetworkRequestProducer(
        instance, networkRequestProducerProvider.get());
    GeoFenceService_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    return instance;
  }

  public static final class Builder {
    private ServicesModule servicesModule;

    private NetworkModule networkModule;

    private DeviceManagerModule deviceManagerModule;

    private ConfigurationModule configurationModule;

    private Builder() {}

    public Builder servicesModule(ServicesModule servicesModule) {
      this.servicesModule = Preconditions.checkNotNull(servicesModule);
      return this;
    }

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

    @Deprecated
    public Builder persistenceModule(PersistenceModule persistenceModule) {
      Preconditions.checkNotNull(persistenceModule);
      return this;
    }

    /**
     * The services and configuration modules have no defaults, and checkBuilderRequirement throws
     * IllegalStateException if either is unset. The network and device-manager modules fall back
     * to new no-argument instances.
     */
    public GeoComponent build() {
      Preconditions.checkBuilderRequirement(servicesModule, ServicesModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (this.deviceManagerModule == null) {
        this.deviceManagerModule = new DeviceManagerModule();
      }
      Preconditions.checkBuilderRequirement(configurationModule, ConfigurationModule.class);
      return new DaggerGeoComponent(servicesModule, networkModule, deviceManagerModule, configurationModule);
    }
  }
}
