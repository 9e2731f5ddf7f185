/*
 * Adapts ReceiverModule.providesContext to a Dagger Factory. get() calls the static helper, which
 * returns the module's stored Context and throws a NullPointerException if it is null.
 */
package com.melrerel.internal.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReceiverModule_ProvidesContextFactory
    implements Factory<Context> {
  private final ReceiverModule module;

  public ReceiverModule_ProvidesContextFactory(ReceiverModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return providesContext(module);
  }

  public static ReceiverModule_ProvidesContextFactory create(ReceiverModule module) {
    return new ReceiverModule_ProvidesContextFactory(module);
  }

  public static Context providesContext(ReceiverModule instance) {
    // The check is where a null Context given to the ReceiverModule constructor first fails.
    return Preconditions.checkNotNull(
        instance.providesContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
