/*
 * Supplies NativeInAppEventService objects to Dagger by delegating to
 * InAppModule.provideNativeInEventAppService. The module and six Providers are stored at
 * construction, either directly or through create(). On each get() the Providers are resolved in
 * the order context, device manager, event bus, network manager, request-factory producer, SSL
 * socket factory. The resolved values go to the static provideNativeInEventAppService, which
 * invokes the module and enforces a non-null result. The static method also serves callers that
 * already have the resolved values.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.NativeInAppEventService;
import com.melrerel.internal.inapp.api.DMCDeviceRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppModule_ProvideNativeInEventAppServiceFactory
    implements Factory<NativeInAppEventService> {
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  /**
   * Typed as DMCDeviceRequestFactoryProducer, the same type the InAppEventService factory takes,
   * so which producer reaches the module depends only on the Provider passed in.
   */
  private final Provider<DMCDeviceRequestFactoryProducer> nativeInAppRequestFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppModule_ProvideNativeInEventAppServiceFactory(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> nativeInAppRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.nativeInAppRequestFactoryProducerProvider = nativeInAppRequestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  /**
   * Every call re-resolves all six Providers and asks the module for a new service; this class
   * keeps no instance between calls.
   */
  @Override
  public NativeInAppEventService get() {
    return provideNativeInEventAppService(
        module,
        contextProvider.get(),
        deviceManagerProvider.get(),
        eventBusProvider.get(),
        networkManagerProvider.get(),
        nativeInAppRequestFactoryProducerProvider.get(),
        sslSocketFactoryProvider.get());
  }

  /**
   * Same as calling the constructor; the Providers are stored untouched and not called here.
   */
  public static InAppModule_ProvideNativeInEventAppServiceFactory create(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DMCDeviceRequestFactoryProducer> nativeInAppRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new InAppModule_ProvideNativeInEventAppServiceFactory(
        module,
        contextProvider,
        deviceManagerProvider,
        eventBusProvider,
        networkManagerProvider,
        nativeInAppRequestFactoryProducerProvider,
        sslSocketFactoryProvider);
  }

  public static NativeInAppEventService provideNativeInEventAppService(
      InAppModule instance,
      Context context,
      DeviceManager deviceManager,
      EventBus eventBus,
      NetworkManager networkManager,
      DMCDeviceRequestFactoryProducer nativeInAppRequestFactoryProducer,
      SSLSocketFactory sslSocketFactory) {
    // Throws NullPointerException with the message below when the module returns null, instead of
    // letting null be injected.
    return Preconditions.checkNotNull(
        instance.provideNativeInEventAppService(
            context,
            deviceManager,
            eventBus,
            networkManager,
            nativeInAppRequestFactoryProducer,
            sslSocketFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
