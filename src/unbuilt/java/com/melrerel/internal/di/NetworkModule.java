/*
 * Binds the network layer for Dagger: a client, a manager, a request factory producer, a
 * connectivity listener and an SSL socket factory. Four of these bindings are @Singleton, so each
 * is built once per component instance. The manager is assembled from the singleton client and
 * listener plus a Context and an EventBus bound elsewhere in the component.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.api.request.ApxRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.impl.NetworkClientImpl;
import com.melrerel.internal.network.impl.NetworkManagerImpl;
import com.melrerel.internal.network.impl.SslSocketFactoryImpl;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@Module
public class NetworkModule {
    @Singleton
    @Provides
    public NetworkClient provideNetworkClient() {
        return new NetworkClientImpl();
    }

    /**
     * Unlike the other bindings, this one has no scope, so each injection point that asks for a
     * NetworkManager gets a new NetworkManagerImpl that wraps the same singleton client and
     * listener.
     */
    @Provides
    public NetworkManager provideNetworkManager(NetworkClient networkClient, EventBus eventBus, Context context, NetworkConnectivityListener networkConnectivityListener) {
        return new NetworkManagerImpl(networkClient, eventBus, context, networkConnectivityListener);
    }

    @Singleton
    @Provides
    public NetworkRequestFactoryProducer provideNetworkRequestFactoryProducer(ApxRequestFactoryProducer apxRequestFactory) {
        return apxRequestFactory;
    }

    @Singleton
    @Provides
    public NetworkConnectivityListener provideNetworkConnectivityListener(Context context, EventBus eventBus) {
        return new NetworkConnectivityListener(context, eventBus);
    }

    @Singleton
    @Provides
    public SSLSocketFactory provideSslSocketFactory() {
        return new SslSocketFactoryImpl();
    }
}
