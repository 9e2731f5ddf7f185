/*
 * Adapts ContextModule's providesEventBus method to Dagger's Factory interface, so get() and the
 * static providesEventBus call give the same null-checked EventBus.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextModule_ProvidesEventBusFactory implements Factory<EventBus> {
  private final ContextModule module;

  public ContextModule_ProvidesEventBusFactory(ContextModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return providesEventBus(module);
  }

  public static ContextModule_ProvidesEventBusFactory create(ContextModule module) {
    return new ContextModule_ProvidesEventBusFactory(module);
  }

  public static EventBus providesEventBus(ContextModule instance) {
    // A null from the module throws a NullPointerException with this message instead of entering
    // the object graph.
    return Preconditions.checkNotNull(instance.providesEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
