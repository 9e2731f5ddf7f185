/*
 * Supplies the EventBus binding from a ServicesModule and rejects a null result with a
 * NullPointerException.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServicesModule_ProvidesEventBusFactory implements Factory<EventBus> {
  private final ServicesModule module;

  public ServicesModule_ProvidesEventBusFactory(ServicesModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return providesEventBus(module);
  }

  public static ServicesModule_ProvidesEventBusFactory create(ServicesModule module) {
    return new ServicesModule_ProvidesEventBusFactory(module);
  }

  /**
   * Calls the module's provider on each invocation, so without the component's singleton scope
   * every call would build a fresh SimpleEventBus.
   */
  public static EventBus providesEventBus(ServicesModule instance) {
    return Preconditions.checkNotNull(instance.providesEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
