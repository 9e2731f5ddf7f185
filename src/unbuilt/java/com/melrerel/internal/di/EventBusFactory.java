/*
 * Produces the EventBus for the graph by calling ServiceModule.provideEventBus. The get(),
 * createEventBus() and static createEventBus entry points all end in proxyProvideEventBus, which
 * rejects a null result.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventBusFactory implements Factory<EventBus> {
  private final ServiceModule module;

  public EventBusFactory(
      ServiceModule module
  ) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    // ServiceModule builds a new EventBusImpl on each provideEventBus call and nothing is cached
    // here, so two calls without an outer cache yield two distinct bus objects.
    return createEventBus(module);
  }

  public EventBus createEventBus() {
    return createEventBus(module);
  }

  public static EventBus createEventBus(
      ServiceModule module
  ) {
    return proxyProvideEventBus(module);
  }

  public static EventBusFactory create(ServiceModule module) {
    return new EventBusFactory(module);
  }

  public static EventBus proxyProvideEventBus(
      ServiceModule instance
  ) {
    return Preconditions.checkNotNull(
        instance.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
