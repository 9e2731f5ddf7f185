/*
 * Builds an Analytics object whenever the injection graph asks for one. It pulls five dependencies
 * from their providers and hands them to AnalyticsModule.provideAnalytics. The instance get() and
 * createAnalytics() both pass the stored module and providers to the static createAnalytics. That
 * method resolves each provider and calls proxyProvideAnalytics, where a null result from the
 * module is rejected. The factory keeps no cache, so each call reaches the module again, and any
 * single-instance behaviour has to come from whatever wraps this factory.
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

public final class AnalyticsFactory implements Factory<Analytics> {
  private final AnalyticsModule module;

  private final Provider<EventQueue> eventQueueProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  /**
   * The constructor only stores references and checks none of them, so a null module or provider
   * shows up only as a NullPointerException on the first get().
   */
  public AnalyticsFactory(
      AnalyticsModule module,
      Provider<EventQueue> eventQueueProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider
  ) {
    this.module = module;
    this.eventQueueProvider = eventQueueProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.requestFactoryProducerProvider = requestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  @Override
  public Analytics get() {
    // Fulfils the Factory contract by resolving the providers fresh on every call rather than
    // reusing earlier values.
    return createAnalytics(
        module,
        eventQueueProvider,
        networkManagerProvider,
        eventBusProvider,
        requestFactoryProducerProvider,
        sslSocketFactoryProvider
    );
  }

  public Analytics createAnalytics() {
    return createAnalytics(
        module,
        eventQueueProvider,
        networkManagerProvider,
        eventBusProvider,
        requestFactoryProducerProvider,
        sslSocketFactoryProvider
    );
  }

  public static Analytics createAnalytics(
      AnalyticsModule module,
      Provider<EventQueue> eventQueueProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider
  ) {
    // Java evaluates these arguments left to right, so the event queue is fetched first and the
    // SSL socket factory last; if one provider throws, the later ones are never asked and
    // provideAnalytics does not run.
    return proxyProvideAnalytics(
        module,
        eventQueueProvider.get(),
        networkManagerProvider.get(),
        eventBusProvider.get(),
        requestFactoryProducerProvider.get(),
        sslSocketFactoryProvider.get()
    );
  }

  /**
   * Static entry point that does the same as the constructor, for code that wires the graph
   * without calling new.
   */
  public static AnalyticsFactory create(
      AnalyticsModule module,
      Provider<EventQueue> eventQueueProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider
  ) {
    return new AnalyticsFactory(
        module,
        eventQueueProvider,
        networkManagerProvider,
        eventBusProvider,
        requestFactoryProducerProvider,
        sslSocketFactoryProvider
    );
  }

  public static Analytics proxyProvideAnalytics(
      AnalyticsModule instance,
      EventQueue eventQueue,
      NetworkManager networkManager,
      EventBus eventBus,
      NetworkRequestFactoryProducer networkRequestFactoryProducer,
      SSLSocketFactory sslSocketFactory
  ) {
    // A null from the module becomes a NullPointerException carrying the message below, so callers
    // of get() never receive null.
    return Preconditions.checkNotNull(
        instance.provideAnalytics(eventQueue, networkManager, eventBus, networkRequestFactoryProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
