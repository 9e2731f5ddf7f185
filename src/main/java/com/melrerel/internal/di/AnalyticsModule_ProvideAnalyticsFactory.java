/*
 * Adapts AnalyticsModule.provideAnalytics to Dagger's Factory interface. The constructor or
 * create() stores the module and one Provider per argument. Each get() pulls a current value from
 * every provider and hands them to the static provideAnalytics, which calls the module and rejects
 * a null result. The factory keeps no instance of its own, so any single-instance behaviour must
 * come from whatever wraps it, such as a DoubleCheck provider in a component.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class AnalyticsModule_ProvideAnalyticsFactory implements Factory<Analytics> {
  private final AnalyticsModule module;

  private final Provider<EventQueue> eventsQueueProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public AnalyticsModule_ProvideAnalyticsFactory(
      AnalyticsModule module,
      Provider<EventQueue> eventsQueueProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.eventsQueueProvider = eventsQueueProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.networkRequestFactoryProducerProvider = networkRequestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  /**
   * Providers are read here rather than at construction, so no dependency is fetched until
   * Analytics is actually requested, and every call invokes the module method again.
   */
  @Override
  public Analytics get() {
    return provideAnalytics(
        module,
        eventsQueueProvider.get(),
        networkManagerProvider.get(),
        eventBusProvider.get(),
        networkRequestFactoryProducerProvider.get(),
        sslSocketFactoryProvider.get());
  }

  public static AnalyticsModule_ProvideAnalyticsFactory create(
      AnalyticsModule module,
      Provider<EventQueue> eventsQueueProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> networkRequestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new AnalyticsModule_ProvideAnalyticsFactory(
        module,
        eventsQueueProvider,
        networkManagerProvider,
        eventBusProvider,
        networkRequestFactoryProducerProvider,
        sslSocketFactoryProvider);
  }

  /**
   * Static entry point that works without a factory instance. If the module returns null,
   * Preconditions.checkNotNull throws a NullPointerException carrying the message below instead of
   * letting null reach an injection site.
   */
  public static Analytics provideAnalytics(
      AnalyticsModule instance,
      EventQueue eventsQueue,
      NetworkManager networkManager,
      EventBus eventBus,
      NetworkRequestFactoryProducer networkRequestFactoryProducer,
      SSLSocketFactory sslSocketFactory) {
    return Preconditions.checkNotNull(
        instance.provideAnalytics(
            eventsQueue, networkManager, eventBus, networkRequestFactoryProducer, sslSocketFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
