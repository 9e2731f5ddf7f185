/*
 * Supplies the analytics engine and the event queue it depends on. A component resolves Analytics
 * by first building an EventQueue from Persistence, then passing that queue, together with the
 * network, event-bus, request-factory and socket-factory objects, into SimpleAnalyticsEngine.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.analytics.Analytics;
import com.melrerel.internal.analytics.EventQueue;
import com.melrerel.internal.analytics.PersistedCommandWrapperEventQueue;
import com.melrerel.internal.analytics.SimpleAnalyticsEngine;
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

    @Provides
    @Singleton
    public Analytics provideAnalytics(EventQueue eventsQueue, NetworkManager networkManager, EventBus eventBus, NetworkRequestFactoryProducer networkRequestFactoryProducer
            , SSLSocketFactory sslSocketFactory) {
        return new SimpleAnalyticsEngine(eventsQueue, networkManager, eventBus, networkRequestFactoryProducer, sslSocketFactory);
    }

    @Provides
    @Singleton
    public EventQueue provideEventQueue(Persistence persistence) {
        return new PersistedCommandWrapperEventQueue(persistence);
    }
}
