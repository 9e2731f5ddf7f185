/*
 * Wraps ReceiverModule.providesEventBus as a Dagger Factory. get() calls the static helper, which
 * calls the module and throws a NullPointerException if the result is null.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReceiverModule_ProvidesEventBusFactory
    implements Factory<EventBus> {
  private final ReceiverModule module;

  public ReceiverModule_ProvidesEventBusFactory(ReceiverModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return providesEventBus(module);
  }

  public static ReceiverModule_ProvidesEventBusFactory create(ReceiverModule module) {
    return new ReceiverModule_ProvidesEventBusFactory(module);
  }

  public static EventBus providesEventBus(ReceiverModule instance) {
    // The module method creates a new SimpleEventBus on each call; this helper adds only the null
    // check.
    return Preconditions.checkNotNull(
        instance.providesEventBus(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
