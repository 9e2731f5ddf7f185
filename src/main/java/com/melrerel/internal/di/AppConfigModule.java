/*
 * Supplies one AppConfigManager per component, built from the event bus, request-factory producer,
 * network manager, socket factory and Android Context that the component resolves for it; the
 * module holds no state of its own.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.service.AppConfigManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@Module
public class AppConfigModule {
    @Provides
    @Singleton
    public AppConfigManager providesAppConfigManager(EventBus eventBus, NetworkRequestFactoryProducer networkRequestProducer, NetworkManager networkManager, SSLSocketFactory sslSocketFactory
            , Context context) {
        return new AppConfigManager(eventBus, networkRequestProducer, networkManager, sslSocketFactory, context);
    }
}
