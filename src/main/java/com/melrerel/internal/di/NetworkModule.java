/*
 * Declares Dagger bindings for the networking layer: an HTTP client, a network manager, the
 * request-factory producer, a connectivity listener and a TLS socket factory. The manager draws on
 * the client, event bus, context, connectivity listener and request-factory producer, so those
 * bindings feed into it. Four of the five methods are @Singleton. NetworkManager is unscoped, so
 * each injection builds a new NetworkManagerImpl around the shared client, listener and producer.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.impl.HttpNetworkClient;
import com.melrerel.internal.network.impl.NetworkManagerImpl;
import com.melrerel.internal.network.impl.TLSSocketFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@Module
public class NetworkModule {

  @Singleton
  @Provides
  public NetworkClient providesNetworkClient() {
    return new HttpNetworkClient();
  }

  @Provides
  public NetworkManager providesNetworkManager(
      NetworkClient client, EventBus eventBus, Context ctx, NetworkConnectivityListener connectivityListener, NetworkRequestFactoryProducer requestFactoryProducer) {
    return new NetworkManagerImpl(client, eventBus, ctx, connectivityListener, requestFactoryProducer);
  }

  /**
   * Binds the interface to the injected MelrerelDeviceRequestFactoryProducer and returns it
   * unchanged.
   */
  @Singleton
  @Provides
  public NetworkRequestFactoryProducer networkRequestFactoryProducer(MelrerelDeviceRequestFactoryProducer impl) {
    return impl;
  }

  @Singleton
  @Provides
  public NetworkConnectivityListener providesNetworkConnectivityListener(Context context, EventBus bus) {
    return new NetworkConnectivityListener(context, bus);
  }

  /**
   * Scoped so one TLSSocketFactory is shared by every consumer of SSLSocketFactory in the
   * component, such as the in-app service factories.
   */
  @Singleton
  @Provides
  public SSLSocketFactory provideSocketFactory() {
    return new TLSSocketFactory();
  }
}
