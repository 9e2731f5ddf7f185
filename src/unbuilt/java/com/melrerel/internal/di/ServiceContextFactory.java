/*
 * Exposes the Android Context of the ServiceModule. All entry points reach proxyProvideContext,
 * which returns provideContext's result or throws NullPointerException if it is null.
 * ServiceModule returns the Service it was built with, so this Context is that Service.
 */
package com.melrerel.internal.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceContextFactory implements Factory<Context> {
  private final ServiceModule module;

  public ServiceContextFactory(
      ServiceModule module
  ) {
    this.module = module;
  }

  @Override
  public Context get() {
    return createContext(module);
  }

  public Context createContext() {
    return createContext(module);
  }

  public static Context createContext(
      ServiceModule module
  ) {
    return proxyProvideContext(module);
  }

  public static ServiceContextFactory create(ServiceModule module) {
    return new ServiceContextFactory(module);
  }

  public static Context proxyProvideContext(
      ServiceModule instance
  ) {
    // A ServiceModule built with a null Service fails here on each call, not at construction.
    return Preconditions.checkNotNull(
        instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
