/*
 * Keyed publish–subscribe contract: listeners register per string key and event class, then
 * receive posted values or exceptions.
 */
package com.melrerel.internal.eventbus;

public interface EventBus {
    <T> void subscribe(EventListener<T> list, String key, Class<T> value);

    <T> void unsubscribe(EventListener<T> list, String key);

    <T> void postEvent(String key, T value);

    void postException(String key, Exception e);
}
