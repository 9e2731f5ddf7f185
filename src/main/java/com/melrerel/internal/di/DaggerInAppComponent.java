/*
 * Builds the object graph for the in-app device info service, where a single ServicesModule
 * supplies both context and event bus. build checks required modules and fills defaults, and the
 * constructor assigns DoubleCheck-cached providers in dependency order. inject then copies those
 * shared instances into the service's fields, together with a network manager requested from the
 * module on each call.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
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
  /**
   * Retained because getNetworkManager calls the module on every injection; the other modules are
   * only needed during initialize.
   */
  private final NetworkModule networkModule;

  private Provider<SSLSocketFactory> provideSocketFactoryProvider;

  private Provider<Context> providesContextProvider;

  private Provider<EventBus> providesEventBusProvider;

  private Provider<Configuration> providesConfigurationProvider;

  private Provider<MelrerelDeviceRequestFactoryProducer>
      melrerelDeviceRequestFactoryProducerProvider;

  private Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider;

  private Provider<NetworkClient> providesNetworkClientProvider;

  private Provider<NetworkConnectivityListener> providesNetworkConnectivityListenerProvider;

  private DaggerInAppComponent(
      ServicesModule servicesModuleParam,
      NetworkModule networkModuleParam,
      DeviceManagerModule deviceManagerModuleParam,
      ConfigurationModule configurationModuleParam) {
    networkModule = networkModuleParam;
    initialize(
        servicesModuleParam,
        networkModuleParam,
        deviceManagerModuleParam,
        configurationModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Goes back to the module with the current cached dependencies rather than a stored
   * NetworkManager, so two injections make two requests to the module.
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
      final ServicesModule servicesModuleParam,
      final NetworkModule networkModuleParam,
      final DeviceManagerModule deviceManagerModuleParam,
      final ConfigurationModule configurationModuleParam) {
    this.provideSocketFactoryProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideSocketFactoryFactory.create(networkModuleParam));
    this.providesNetworkClientProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesNetworkClientFactory.create(networkModuleParam));
    // Event bus and context must be assigned before the connectivity listener and device request
    // factory producer, whose factories take these provider fields and would otherwise get null.
    this.providesEventBusProvider =
        DoubleCheck.provider(ServicesModule_ProvidesEventBusFactory.create(servicesModuleParam));
    this.providesContextProvider =
        DoubleCheck.provider(ServicesModule_ProvidesContextFactory.create(servicesModuleParam));
    this.providesNetworkConnectivityListenerProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesNetworkConnectivityListenerFactory.create(
                networkModuleParam, providesContextProvider, providesEventBusProvider));
    this.providesConfigurationProvider =
        DoubleCheck.provider(
            ConfigurationModule_ProvidesConfigurationFactory.create(configurationModuleParam));
    this.melrerelDeviceRequestFactoryProducerProvider =
        DoubleCheck.provider(
            DeviceManagerModule_NetworkRequestFactoryProducerFactory.create(
                deviceManagerModuleParam, providesConfigurationProvider, providesContextProvider));
    // Assigned last because it wraps the device request factory producer provider.
    this.networkRequestFactoryProducerProvider =
        DoubleCheck.provider(
            NetworkModule_NetworkRequestFactoryProducerFactory.create(
                networkModuleParam, melrerelDeviceRequestFactoryProducerProvider));
  }

  @Override
  public void inject(DeviceInfoDMCService deviceInfoDMCService) {
    injectDeviceInfoDMCService(deviceInfoDMCService);
  }

  /**
   * getNetworkManager calls get on every provider, so after one injection each cached dependency
   * exists and later injections reuse it.
   */
  private DeviceInfoDMCService injectDeviceInfoDMCService(DeviceInfoDMCService instance) {
    DeviceInfoDMCService_MembersInjector.injectSslSocketFactory(
        instance, provideSocketFactoryProvider.get());
    DeviceInfoDMCService_MembersInjector.injectNetworkManager(instance, getNetworkManager());
    DeviceInfoDMCService_MembersInjector.injectNetworkRequestProducer(
        instance, networkRequestFactoryProducerProvider.get());
    DeviceInfoDMCService_MembersInjector.injectEventBus(instance, providesEventBusProvider.get());
    return instance;
  }

  /**
   * Each setter rejects null through Preconditions.checkNotNull, and a later call replaces an
   * earlier value.
   */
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

    /**
     * Only checks for null and discards the module; no provider here reads it.
     */
    @Deprecated
    public Builder persistenceModule(PersistenceModule persistenceModule) {
      Preconditions.checkNotNull(persistenceModule);
      return this;
    }

    /**
     * ServicesModule and ConfigurationModule have no default and throw IllegalStateException when
     * unset, while NetworkModule and DeviceManagerModule fall back to no-argument instances, so a
     * builder given only services and configuration modules still builds.
     */
    public InAppComponent build() {
      if (servicesModule == null) {
        throw new IllegalStateException(ServicesModule.class.getCanonicalName() + " must be set");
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
      return new DaggerInAppComponent(
          servicesModule, networkModule, deviceManagerModule, configurationModule);
    }
  }
}
