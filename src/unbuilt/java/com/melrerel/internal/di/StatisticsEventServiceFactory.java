/*
 * Builds a StatisticsEventService by resolving six providers and passing their values, with an
 * InAppModule, to InAppModule.provideStatisticsEventService. get leads through createInstance and
 * createFromProviders to provideStatisticsEventService, which calls the module and checks the
 * result. The static methods open the same path to callers that already hold providers or resolved
 * values. The factory stores no service, so each get call builds through the module again.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.StatisticsEventService;
import com.melrerel.internal.inapp.api.StatisticsRequestFactoryProducer;
import com.melrerel.internal.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class StatisticsEventServiceFactory
    implements Factory<StatisticsEventService> {
  /**
   * Module whose provideStatisticsEventService constructs every service this factory returns.
   */
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  /**
   * Supplies the statistics request factory producer; the shown
   * StatisticsRequestFactoryProducerFactory is one class that can satisfy this type.
   */
  private final Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider;

  /**
   * Like the other providers, this is resolved on each build, so sharing one socket factory across
   * services depends on the provider given.
   */
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  /**
   * Assigns each argument unchanged and checks none; a null provider fails only when a build calls
   * get on it.
   */
  public StatisticsEventServiceFactory(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.statisticsRequestFactoryProducerProvider = statisticsRequestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  /**
   * Same path as calling createInstance directly.
   */
  @Override
  public StatisticsEventService get() {
    return createInstance();
  }

  public StatisticsEventService createInstance() {
    return createFromProviders(
        module,
        contextProvider,
        deviceManagerProvider,
        eventBusProvider,
        networkManagerProvider,
        statisticsRequestFactoryProducerProvider,
        sslSocketFactoryProvider);
  }

  /**
   * Arguments are evaluated left to right, so providers are asked once each in the order context,
   * device manager, event bus, network manager, request factory producer, socket factory; an
   * exception in one stops the rest.
   */
  public static StatisticsEventService createFromProviders(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return provideStatisticsEventService(
        module,
        contextProvider.get(),
        deviceManagerProvider.get(),
        eventBusProvider.get(),
        networkManagerProvider.get(),
        statisticsRequestFactoryProducerProvider.get(),
        sslSocketFactoryProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking its arguments in the same order.
   */
  public static StatisticsEventServiceFactory create(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new StatisticsEventServiceFactory(
        module,
        contextProvider,
        deviceManagerProvider,
        eventBusProvider,
        networkManagerProvider,
        statisticsRequestFactoryProducerProvider,
        sslSocketFactoryProvider);
  }

  /**
   * The argument order must match InAppModule.provideStatisticsEventService; a null result from
   * the module is reported by Preconditions.checkNotNull as a NullPointerException with the
   * message below.
   */
  public static StatisticsEventService provideStatisticsEventService(
      InAppModule instance,
      Context context,
      DeviceManager deviceManager,
      EventBus eventBus,
      NetworkManager networkManager,
      StatisticsRequestFactoryProducer statisticsRequestFactoryProducer,
      SSLSocketFactory sslSocketFactory) {
    return Preconditions.checkNotNull(
        instance.provideStatisticsEventService(
            context,
            deviceManager,
            eventBus,
            networkManager,
            statisticsRequestFactoryProducer,
            sslSocketFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
