/*
 * Injects the DMC device info service with its networking dependencies. The builder takes the same
 * four modules as the geofence component: ServiceModule and ConfigModule are mandatory, and
 * NetworkModule and DeviceModule fall back to fresh instances. initialize links the factories in
 * dependency order and wraps each in DoubleCheck, so the SSL socket factory, event bus, context,
 * listener, config, API client and request producer are each built at most once per component. The
 * single inject method passes those cached objects, plus a network manager built on demand, to the
 * service's members injector.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.SdkConfig;
import com.melrerel.internal.api.request.ApxRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.DeviceInfoDMCService;
import com.melrerel.internal.inapp.DeviceInfoDMCService_MembersInjector;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class DaggerInAppComponent implements InAppComponent {
  private Provider<SSLSocketFactory> sslSocketFactoryProvider;
  private Provider<NetworkClient> networkClientProvider;
  private Provider<EventBus> eventBusProvider;
  private Provider<Context> contextProvider;
  private Provider<NetworkConnectivityListener> networkConnectivityListenerProvider;
  private Provider<SdkConfig> configProvider;
  private Provider<ApxRequestFactoryProducer> apiClientProvider;
  private Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider;
  /**
   * Read only by networkManager(), after initialize has assigned it.
   */
  private NetworkModule appModule;

  private DaggerInAppComponent(InAppComponentBuilder builder) {
    this.initialize(builder);
  }

  public static InAppComponentBuilder builder() {
    return new InAppComponentBuilder();
  }

  /**
   * The result is not held anywhere. Every injection asks NetworkManagerFactory again, passing in
   * the four cached dependencies.
   */
  private NetworkManager networkManager() {
    return NetworkManagerFactory.provideNetworkManager(this.appModule, (NetworkClient)this.networkClientProvider.get(), (EventBus)this.eventBusProvider.get(), (Context)this.contextProvider.get(), (NetworkConnectivityListener)this.networkConnectivityListenerProvider.get());
  }

  /**
   * Each factory keeps the provider objects it was handed, so a field must be set before a later
   * line passes it on. For example, contextProvider and eventBusProvider must exist before the
   * connectivity listener, and apiClientProvider must exist before the request factory producer.
   */
  private void initialize(InAppComponentBuilder builder) {
    this.sslSocketFactoryProvider = DoubleCheck.provider(SslSocketFactoryFactory.create(builder.appModule));
    this.appModule = builder.appModule;
    this.networkClientProvider = DoubleCheck.provider(NetworkClientFactory.create(builder.appModule));
    this.eventBusProvider = DoubleCheck.provider(EventBusFactory.create(builder.platformModule));
    this.contextProvider = DoubleCheck.provider(ServiceContextFactory.create(builder.platformModule));
    this.networkConnectivityListenerProvider = DoubleCheck.provider(NetworkConnectivityListenerFactory.create(builder.appModule, this.contextProvider, this.eventBusProvider));
    this.configProvider = DoubleCheck.provider(ConfigFactory.create(builder.geoModule));
    this.apiClientProvider = DoubleCheck.provider(ApiClientFactory.create(builder.deviceModule, this.configProvider, this.contextProvider));
    // The request factory producer is the end of the config to API client chain. It is what the
    // device info service later receives as its network request producer.
    this.requestFactoryProducerProvider = DoubleCheck.provider(NetworkRequestFactoryProducerFactory.create(builder.appModule, this.apiClientProvider));
  }

  @Override
  public void inject(DeviceInfoDMCService deviceInfoDMCService) {
    this.injectDeviceInfoService(deviceInfoDMCService);
  }

  /**
   * The SSL socket factory, request producer and event bus are the cached instances shared with
   * any other service this component injects. Only the network manager is fetched fresh.
   */
  private DeviceInfoDMCService injectDeviceInfoService(DeviceInfoDMCService instance) {
    DeviceInfoDMCService_MembersInjector.injectSslSocketFactory(instance, (SSLSocketFactory)this.sslSocketFactoryProvider.get());
    DeviceInfoDMCService_MembersInjector.injectNetworkManager(instance, this.networkManager());
    DeviceInfoDMCService_MembersInjector.injectNetworkRequestProducer(instance, (NetworkRequestFactoryProducer)this.requestFactoryProducerProvider.get());
    DeviceInfoDMCService_MembersInjector.injectEventBus(instance, (EventBus)this.eventBusProvider.get());
    return instance;
  }

  public static final class InAppComponentBuilder {
    private NetworkModule appModule;
    private ServiceModule platformModule;
    private ConfigModule geoModule;
    private DeviceModule deviceModule;

    private InAppComponentBuilder() {
    }

    /**
     * Missing NetworkModule or DeviceModule is replaced silently. Missing ServiceModule or
     * ConfigModule stops the build. For example, setting only the geo module makes build() throw
     * an IllegalStateException naming ServiceModule, which is checked first.
     */
    public InAppComponent build() {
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

        return new DaggerInAppComponent(this);
      }
    }

    /**
     * The setters share one rule: null throws immediately through checkNotNull, and each returns
     * the builder for chaining.
     */
    public InAppComponentBuilder setPlatformModule(ServiceModule serviceModule) {
      this.platformModule = (ServiceModule)Preconditions.checkNotNull(serviceModule);
      return this;
    }

    public InAppComponentBuilder setAppModule(NetworkModule networkModule) {
      this.appModule = (NetworkModule)Preconditions.checkNotNull(networkModule);
      return this;
    }

    public InAppComponentBuilder setDeviceModule(DeviceModule deviceModule) {
      this.deviceModule = (DeviceModule)Preconditions.checkNotNull(deviceModule);
      return this;
    }

    public InAppComponentBuilder setGeoModule(ConfigModule configModule) {
      this.geoModule = (ConfigModule)Preconditions.checkNotNull(configModule);
      return this;
    }

    /**
     * Only checks for null. The argument is dropped, since this component has no binding built
     * from PersistenceModule.
     */
    @Deprecated
    public InAppComponentBuilder setUnusedModule(PersistenceModule persistenceModule) {
      Preconditions.checkNotNull(persistenceModule);
      return this;
    }
  }
}
