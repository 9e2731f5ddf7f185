/*
 * Builds an InAppEventService by resolving one value from each of six providers and handing them,
 * with an InAppModule, to InAppModule.provideInAppEventService. Control runs from get to
 * createInstance, then createFromProviders, then provideInAppEventService, and then the module.
 * The static methods let a caller join that path partway, with providers or with values it already
 * holds. Nothing is cached, so every get call builds through the module again. A null result from
 * the module becomes a NullPointerException.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppEventServiceFactory implements Factory<InAppEventService> {
  /**
   * Module whose provideInAppEventService does the real construction on every creation.
   */
  private final InAppModule module;

  /**
   * Providers are kept unresolved until an instance is built, so whether two builds see the same
   * Context or other dependency is up to each provider.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<DMCDeviceRequestFactoryProducer>
      dmcDeviceRequestFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  /**
   * Stores every argument as given, with no null checks; a null provider only fails later, when
   * createInstance calls get on it.
   */
  public InAppEventServiceFactory(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> dmcDeviceRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.dmcDeviceRequestFactoryProducerProvider = dmcDeviceRequestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  @Override
  public InAppEventService get() {
    return createInstance();
  }

  /**
   * Uses the fields captured at construction, so the factory can be reused for many builds.
   */
  public InAppEventService createInstance() {
    return createFromProviders(
        module,
        contextProvider,
        deviceManagerProvider,
        eventBusProvider,
        networkManagerProvider,
        dmcDeviceRequestFactoryProducerProvider,
        sslSocketFactoryProvider);
  }

  /**
   * Java evaluates the arguments left to right, so providers are asked once each in the order
   * context, device manager, event bus, network manager, request factory producer, socket factory;
   * if one throws, the later providers are never asked.
   */
  public static InAppEventService createFromProviders(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> dmcDeviceRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return provideInAppEventService(
        module,
        contextProvider.get(),
        deviceManagerProvider.get(),
        eventBusProvider.get(),
        networkManagerProvider.get(),
        dmcDeviceRequestFactoryProducerProvider.get(),
        sslSocketFactoryProvider.get());
  }

  /**
   * Static counterpart of the constructor; it takes the same arguments in the same order.
   */
  public static InAppEventServiceFactory create(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> dmcDeviceRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new InAppEventServiceFactory(
        module,
        contextProvider,
        deviceManagerProvider,
        eventBusProvider,
        networkManagerProvider,
        dmcDeviceRequestFactoryProducerProvider,
        sslSocketFactoryProvider);
  }

  /**
   * Forwards the resolved values unchanged to the module and passes the result through Dagger's
   * Preconditions.checkNotNull, which throws a NullPointerException with the message below when
   * the module returns null.
   */
  public static InAppEventService provideInAppEventService(
      InAppModule instance,
      Context context,
      DeviceManager deviceManager,
      EventBus eventBus,
      NetworkManager networkManager,
      DMCDeviceRequestFactoryProducer dmcDeviceRequestFactoryProducer,
      SSLSocketFactory sslSocketFactory) {
    return Preconditions.checkNotNull(
        instance.provideInAppEventService(
            context,
            deviceManager,
            eventBus,
            networkManager,
            dmcDeviceRequestFactoryProducer,
            sslSocketFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
