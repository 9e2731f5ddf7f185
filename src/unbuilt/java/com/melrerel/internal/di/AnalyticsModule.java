/*
 * Declares two singleton bindings: an EventQueue built on Persistence, and an Analytics built from
 * that queue plus network, event bus, request and socket factory dependencies. Because both are
 * @Singleton, one component instance builds each at most once, so the Analytics object and any
 * other requester of EventQueue share the same queue.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.analytics.DefaultAnalytics;
import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.analytics.PersistedCommandWrapperEventQueue;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.Persistence;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@Module
public class AnalyticsModule {

  @Singleton
  @Provides
  public Analytics provideAnalytics(
      EventQueue eventQueue,
      NetworkManager networkManager,
      EventBus eventBus,
      NetworkRequestFactoryProducer networkRequestFactoryProducer,
      SSLSocketFactory sslSocketFactory) {
    // The five constructor arguments are passed in the same order as they are received, so they
    // must match DefaultAnalytics's parameter order.
    return new DefaultAnalytics(
        eventQueue, networkManager, eventBus, networkRequestFactoryProducer, sslSocketFactory);
  }

  @Singleton
  @Provides
  public EventQueue provideEventQueue(Persistence persistence) {
    // The queue depends only on Persistence, so Persistence must be bound in the same component,
    // for example by PersistenceModule.
    return new PersistedCommandWrapperEventQueue(persistence);
  }
}
