package com.melrerel.internal.eventbus;

/**
 * Receives what is posted on the {@link EventBus} under the key it subscribed to.
 */
public interface EventListener<T> {
    void onEvent(String key, T event);

    void onException(String key, Exception exception);
}
