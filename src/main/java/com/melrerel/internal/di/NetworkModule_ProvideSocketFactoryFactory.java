/*
 * Supplies SSLSocketFactory from NetworkModule.provideSocketFactory. The factory needs only the
 * module. Each get() calls the module and throws NullPointerException if it returns null.
 */
package com.melrerel.internal.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.net.ssl.SSLSocketFactory;

public final class NetworkModule_ProvideSocketFactoryFactory implements Factory<SSLSocketFactory> {
  private final NetworkModule module;

  public NetworkModule_ProvideSocketFactoryFactory(NetworkModule module) {
    this.module = module;
  }

  /**
   * Each call builds a new TLSSocketFactory through the module; the singleton scope must be
   * applied by whatever wraps this factory.
   */
  @Override
  public SSLSocketFactory get() {
    return provideSocketFactory(module);
  }

  public static NetworkModule_ProvideSocketFactoryFactory create(NetworkModule module) {
    return new NetworkModule_ProvideSocketFactoryFactory(module);
  }

  public static SSLSocketFactory provideSocketFactory(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideSocketFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
