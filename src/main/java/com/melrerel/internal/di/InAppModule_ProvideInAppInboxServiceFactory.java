/*
 * Supplies InAppInboxEventService. get() pulls a context, device manager, event bus, network
 * manager, inbox producer and SSL socket factory from their providers and forwards them with the
 * module to InAppModule.provideInAppInboxService. A null result is rejected with an exception. The
 * provider order in the constructor, create and the static helper must stay aligned with the
 * module method's parameter order, since all are positional.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.InAppInboxEventService;
import com.melrerel.internal.inapp.api.InAppInboxRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class InAppModule_ProvideInAppInboxServiceFactory
    implements Factory<InAppInboxEventService> {
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  /**
   * Provider for the inbox-qualified producer. It is distinct from the DMC producer the other
   * event services use.
   */
  private final Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppModule_ProvideInAppInboxServiceFactory(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.inAppInboxRequestFactoryProducerProvider = inAppInboxRequestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  /**
   * Queries all six providers on every call and returns a newly built service. This class keeps no
   * instance of its own.
   */
  @Override
  public InAppInboxEventService get() {
    return provideInAppInboxService(
        module,
        contextProvider.get(),
        deviceManagerProvider.get(),
        eventBusProvider.get(),
        networkManagerProvider.get(),
        inAppInboxRequestFactoryProducerProvider.get(),
        sslSocketFactoryProvider.get());
  }

  /**
   * Only stores the seven arguments. Dependencies are first requested when get() runs.
   */
  public static InAppModule_ProvideInAppInboxServiceFactory create(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<InAppInboxRequestFactoryProducer> inAppInboxRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new InAppModule_ProvideInAppInboxServiceFactory(
        module,
        contextProvider,
        deviceManagerProvider,
        eventBusProvider,
        networkManagerProvider,
        inAppInboxRequestFactoryProducerProvider,
        sslSocketFactoryProvider);
  }

  /**
   * Builds the service from already-resolved values. This is useful when a caller already holds
   * the dependencies and must still go through the module method.
   */
  public static InAppInboxEventService provideInAppInboxService(
      InAppModule instance,
      Context context,
      DeviceManager deviceManager,
      EventBus eventBus,
      NetworkManager networkManager,
      InAppInboxRequestFactoryProducer inAppInboxRequestFactoryProducer,
      SSLSocketFactory sslSocketFactory) {
    // If the module method returns null, this throws a NullPointerException with the message below
    // instead of handing null to a consumer.
    return Preconditions.checkNotNull(
        instance.provideInAppInboxService(
            context,
            deviceManager,
            eventBus,
            networkManager,
            inAppInboxRequestFactoryProducer,
            sslSocketFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
