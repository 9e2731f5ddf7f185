/*
 * Supplies an SSLSocketFactory by calling NetworkModule.provideSslSocketFactory on each get and
 * rejecting a null result. It holds only the module, so nothing is reused between calls.
 */
package com.melrerel.internal.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.net.ssl.SSLSocketFactory;

public final class SslSocketFactoryFactory implements Factory<SSLSocketFactory> {
  private final NetworkModule module;

  public SslSocketFactoryFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public SSLSocketFactory get() {
    return createInstance();
  }

  public SSLSocketFactory createInstance() {
    return createFromModule(module);
  }

  public static SSLSocketFactory createFromModule(NetworkModule module) {
    return provideSslSocketFactory(module);
  }

  public static SslSocketFactoryFactory create(NetworkModule module) {
    return new SslSocketFactoryFactory(module);
  }

  public static SSLSocketFactory provideSslSocketFactory(NetworkModule instance) {
    return Preconditions.checkNotNull(
        instance.provideSslSocketFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
