/*
 * Supplies StatisticsEventService objects to Dagger through InAppModule.provideStatisticsService.
 * It keeps the module plus six Providers given at construction or via create(). get() resolves
 * them in order: context, device manager, event bus, network manager, statistics request-factory
 * producer, SSL socket factory. It then passes them to the static provideStatisticsService, which
 * calls the module and fails fast on null. Apart from the producer type, the inputs match those of
 * the two in-app event service factories.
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

public final class InAppModule_ProvideStatisticsServiceFactory
    implements Factory<StatisticsEventService> {
  private final InAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  /**
   * A producer of this type can come from InAppModule_StatisticsRequestFactoryProducerFactory in
   * this package, whose get() returns exactly this type.
   */
  private final Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public InAppModule_ProvideStatisticsServiceFactory(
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
   * Resolves all six Providers anew on every call and builds through the module each time; reuse,
   * if any, comes from the scoping of the Providers or the component.
   */
  @Override
  public StatisticsEventService get() {
    return provideStatisticsService(
        module,
        contextProvider.get(),
        deviceManagerProvider.get(),
        eventBusProvider.get(),
        networkManagerProvider.get(),
        statisticsRequestFactoryProducerProvider.get(),
        sslSocketFactoryProvider.get());
  }

  /**
   * Just wraps the arguments; calling create() builds no service and touches no Provider.
   */
  public static InAppModule_ProvideStatisticsServiceFactory create(
      InAppModule module,
      Provider<Context> contextProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<StatisticsRequestFactoryProducer> statisticsRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new InAppModule_ProvideStatisticsServiceFactory(
        module,
        contextProvider,
        deviceManagerProvider,
        eventBusProvider,
        networkManagerProvider,
        statisticsRequestFactoryProducerProvider,
        sslSocketFactoryProvider);
  }

  public static StatisticsEventService provideStatisticsService(
      InAppModule instance,
      Context context,
      DeviceManager deviceManager,
      EventBus eventBus,
      NetworkManager networkManager,
      StatisticsRequestFactoryProducer statisticsRequestFactoryProducer,
      SSLSocketFactory sslSocketFactory) {
    // A null return from the module raises NullPointerException with this message rather than
    // being passed on.
    return Preconditions.checkNotNull(
        instance.provideStatisticsService(
            context,
            deviceManager,
            eventBus,
            networkManager,
            statisticsRequestFactoryProducer,
            sslSocketFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
