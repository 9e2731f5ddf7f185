/*
 * Declares how the injection graph builds an AppConfigCache: provideAppConfigCache constructs one
 * directly from the five dependencies it receives. The @Singleton annotation asks the component to
 * keep one instance per component, and AppConfigCacheFactory calls this method and rejects a null
 * result.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.service.AppConfigCache;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@Module
public class AppConfigModule {
    @Singleton
    @Provides
    public AppConfigCache provideAppConfigCache(EventBus eventBus,
                                                NetworkRequestFactoryProducer networkRequestFactoryProducer,
                                                NetworkManager networkManager,
                                                SSLSocketFactory sslSocketFactory,
                                                Context context) {
        // The arguments go to the constructor in the order they arrive, with no checks of their
        // own.
        return new AppConfigCache(eventBus, networkRequestFactoryProducer, networkManager, sslSocketFactory, context);
    }
}
