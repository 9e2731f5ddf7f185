/*
 * Builds the network stack for the two geofence services and injects it into them. The builder
 * collects modules, filling in NetworkModule and DeviceModule defaults and requiring ServiceModule
 * and ConfigModule. The private constructor then runs initialize, which wraps each factory in
 * DoubleCheck so each provider field caches a single instance per component. Each inject call
 * fills the target's fields through its members injector, reading those cached providers and
 * asking for a network manager on the spot.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.api.request.ApxRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.geo.GeoFenceService;
import com.melrerel.internal.geo.GeoFenceServiceMembersInjector;
import com.melrerel.internal.geo.GeoFenceTransitionsIntentService;
import com.melrerel.internal.geo.GeoFenceTransitionsIntentServiceMembersInjector;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class DaggerGeoComponent implements GeoComponent {
  private Provider<SSLSocketFactory> sslSocketFactoryProvider;
  private Provider<NetworkClient> networkClientProvider;
  private Provider<EventBus> eventBusProvider;
  private Provider<Context> contextProvider;
  private Provider<NetworkConnectivityListener> networkConnectivityListenerProvider;
  private Provider<SdkConfig> configProvider;
  private Provider<ApxRequestFactoryProducer> apiClientProvider;
  private Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider;
  /**
   * Kept so that networkManager() can hand the module to NetworkManagerFactory after initialize
   * has returned.
   */
  private NetworkModule appModule;

  private DaggerGeoComponent(GeoComponentBuilder builder) {
    this.initialize(builder);
  }

  public static GeoComponentBuilder builder() {
    return new GeoComponentBuilder();
  }

  /**
   * Nothing caches this result. Each injection calls provideNetworkManager again, although all
   * four of its inputs come from cached providers.
   */
  private NetworkManager networkManager() {
    return NetworkManagerFactory.provideNetworkManager(this.appModule, (NetworkClient)this.networkClientProvider.get(), (EventBus)this.eventBusProvider.get(), (Context)this.contextProvider.get(), (NetworkConnectivityListener)this.networkConnectivityListenerProvider.get());
  }

  /**
   * Order matters. Each create call captures the provider fields as they are at that moment, so a
   * provider must be assigned before any factory that takes it is created. Moving the listener
   * line above the context line, for example, would hand the listener factory a null provider that
   * fails on its first get().
   */
  private void initialize(GeoComponentBuilder builder) {
    this.sslSocketFactoryProvider = DoubleCheck.provider(SslSocketFactoryFactory.create(builder.appModule));
    this.appModule = builder.appModule;
    this.networkClientProvider = DoubleCheck.provider(NetworkClientFactory.create(builder.appModule));
    this.eventBusProvider = DoubleCheck.provider(EventBusFactory.create(builder.platformModule));
    this.contextProvider = DoubleCheck.provider(ServiceContextFactory.create(builder.platformModule));
    this.networkConnectivityListenerProvider = DoubleCheck.provider(NetworkConnectivityListenerFactory.create(builder.appModule, this.contextProvider, this.eventBusProvider));
    this.configProvider = DoubleCheck.provider(ConfigFactory.create(builder.geoModule));
    // This forms the chain config to API client to request factory producer. The last line depends
    // on this one, so the two must stay in this order.
    this.apiClientProvider = DoubleCheck.provider(ApiClientFactory.create(builder.deviceModule, this.configProvider, this.contextProvider));
    this.requestFactoryProducerProvider = DoubleCheck.provider(NetworkRequestFactoryProducerFactory.create(builder.appModule, this.apiClientProvider));
  }

  @Override
  public void inject(GeoFenceTransitionsIntentService geoFenceTransitionsIntentService) {
    this.injectTransitionsService(geoFenceTransitionsIntentService);
  }

  @Override
  public void inject(GeoFenceService geoFenceService) {
    this.injectGeoFenceService(geoFenceService);
  }

  /**
   * Fills three fields of the transitions service. Unlike the geofence service, it receives no
   * event bus.
   */
  private GeoFenceTransitionsIntentService injectTransitionsService(GeoFenceTransitionsIntentService instance) {
    GeoFenceTransitionsIntentServiceMembersInjector.injectSslSocketFactory(instance, (SSLSocketFactory)this.sslSocketFactoryProvider.get());
    GeoFenceTransitionsIntentServiceMembersInjector.injectNetworkManager(instance, this.networkManager());
    GeoFenceTransitionsIntentServiceMembersInjector.injectNetworkRequestProducer(instance, (NetworkRequestFactoryProducer)this.requestFactoryProducerProvider.get());
    return instance;
  }

  /**
   * Fills the same first three fields as the transitions service, plus the event bus. Services
   * injected by the same component therefore share its SSL socket factory, request producer and
   * bus.
   */
  private GeoFenceService injectGeoFenceService(GeoFenceService instance) {
    GeoFenceServiceMembersInjector.injectSslSocketFactory(instance, (SSLSocketFactory)this.sslSocketFactoryProvider.get());
    GeoFenceServiceMembersInjector.injectNetworkManager(instance, this.networkManager());
    GeoFenceServiceMembersInjector.injectNetworkRequestProducer(instance, (NetworkRequestFactoryProducer)this.requestFactoryProducerProvider.get());
    GeoFenceServiceMembersInjector.injectEventBus(instance, (EventBus)this.eventBusProvider.get());
    return instance;
  }

  public static final class GeoComponentBuilder {
    private NetworkModule appModule;
    private ServiceModule platformModule;
    private ConfigModule geoModule;
    private DeviceModule deviceModule;

    private GeoComponentBuilder() {
    }

    /**
     * NetworkModule and DeviceModule get no-arg defaults when absent, while the other two modules
     * are required. For example, builder().setPlatformModule(p).build() throws an
     * IllegalStateException naming ConfigModule, because geoModule is still null.
     */
    public GeoComponent build() {
      if (this.appModule == null) {
        this.appModule = new NetworkModule();
      }

      if (this.platformModule == null) {
        throw new IllegalStateException(ServiceModule.class.getCanonicalName() + " must be set");
      } else if (this.geoModule == null) {
        throw new IllegalStateException(ConfigModule.class.getCanonicalName() + " must be set");
      } else {
        if (this.deviceModule == null) {
          this.deviceModule = new DeviceModule();
        }

        return new DaggerGeoComponent(this);
      }
    }

    /**
     * Each setter rejects null with checkNotNull, so a required module that is merely left unset
     * shows up only later, as the IllegalStateException in build().
     */
    public GeoComponentBuilder setPlatformModule(ServiceModule serviceModule) {
      this.platformModule = (ServiceModule) Preconditions.checkNotNull(serviceModule);
      return this;
    }

    public GeoComponentBuilder setAppModule(NetworkModule networkModule) {
      this.appModule = (NetworkModule)Preconditions.checkNotNull(networkModule);
      return this;
    }

    public GeoComponentBuilder setDeviceModule(DeviceModule deviceModule) {
      this.deviceModule = (DeviceModule)Preconditions.checkNotNull(deviceModule);
      return this;
    }

    public GeoComponentBuilder setGeoModule(ConfigModule configModule) {
      this.geoModule = (ConfigModule) Preconditions.checkNotNull(configModule);
      return this;
    }

    /**
     * Rejects null but stores nothing. No binding in this component reads a PersistenceModule.
     */
    @Deprecated
    public GeoComponentBuilder setUnusedModule(PersistenceModule persistenceModule) {
      Preconditions.checkNotNull(persistenceModule);
      return this;
    }
  }
}
